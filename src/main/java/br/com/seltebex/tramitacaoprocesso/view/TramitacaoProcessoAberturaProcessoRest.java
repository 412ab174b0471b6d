/*
 * Exposes the process-opening REST API under /abertura-processo, mostly as public endpoints that
 * feed the opening form's combos, lookups, submission, protocol printing and attachment-signature
 * preparation. Each handler either delegates to a controller built per request with the inherited
 * sessaoJwt, or to one of two controllers injected through the constructor. Most resources come in
 * pairs: a plain route, and a /{idCliente} route that passes the client UUID on, while the plain
 * route omits it or passes null. Listing routes take optional skip, take, sort and filter query
 * values, run sort and filter through the shared converters, and prepend fixed predicates before
 * calling the controller. Only the /link-processo route without a client and
 * /buscar-artigo-decreto-vigente require a logged-in reader; every other route is marked public.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.autorizacao.util.jwt.TokenServico;
import br.com.seltebex.tramitacaoprocesso.controller.acesso.externo.AcessoExternoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.AssinaturaAnexoQualificadaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.formulario.ModeloFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.formulario.ModeloFormularioControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoUsuarioControlador;
import br.com.seltebex.tramitacaoprocesso.controller.modelo.documento.ModeloDocControlador;
import br.com.seltebex.tramitacaoprocesso.controller.modelo.documento.ModeloDocFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.modelo.documento.ModeloDocFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.parametro.ParametroControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.processo.abertura.AberturaProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.abertura.AberturaProcessoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.externo.TipoProcessoExternoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.externo.TipoProcessoExternoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.grupo.GrupoTipoFluxoProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.grupo.GrupoTipoFluxoProcessoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.protocolo.ProtocoloControlador;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.PrepararAssinaturaAnexoRequestDTO;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.PrepararAssinaturaResponseDTO;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.EstadoBrasil;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.TipoPessoa;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoFilterConverter;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;
import br.com.seltebex.utils.front.OpcaoParaSelect;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.UUID;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controla as requisições relacionadas ao processo - REST.
 */
@RestController
@RequestMapping(value = "/abertura-processo")
public class TramitacaoProcessoAberturaProcessoRest extends TramitacaoProcessoBaseRest
{
    /**
     * Injected once by the constructor and shared across requests, unlike the controllers that
     * other handlers create with new on each call; it serves only the user's tramitation-location
     * combo.
     */
    private final LocalTramitacaoUsuarioControlador localTramitacaoUsuarioControlador;
    /**
     * Injected controller that prepares a qualified signature over an attachment sent in the
     * request body; only prepararAssinaturaAnexo uses it.
     */
    private final AssinaturaAnexoQualificadaControlador assinaturaAnexoQualificadaControlador;

    /**
     * Spring supplies both controllers through this constructor, which is why the two fields can
     * be final.
     */
    public TramitacaoProcessoAberturaProcessoRest(LocalTramitacaoUsuarioControlador localTramitacaoUsuarioControlador,
                                                   AssinaturaAnexoQualificadaControlador assinaturaAnexoQualificadaControlador)
    {
        // Passes this class's name up to the base REST class; handlers then read sessaoJwt and
        // request from that base.
        super("TramitacaoProcessoAberturaProcessoRest");
        this.localTramitacaoUsuarioControlador = localTramitacaoUsuarioControlador;
        this.assinaturaAnexoQualificadaControlador = assinaturaAnexoQualificadaControlador;
    }

    /**
     * Public route that takes the client from the path, not from the body, so a caller cannot
     * choose another client through the payload.
     */
    @AcessoPublico
    @PostMapping("/preparar-assinatura-anexo/{idCliente}")
    public PrepararAssinaturaResponseDTO prepararAssinaturaAnexo(@PathVariable UUID idCliente,
                                                                 @RequestBody PrepararAssinaturaAnexoRequestDTO request) {
        // A request whose idProcessoAnexo is set is rejected with a business exception before the
        // controller is reached, so only bodies without that id pass.
        if (request.idProcessoAnexo() != null) {
            throw new TramitacaoProcessoBusinessException("Anexo nao encontrado.");
        }
        // Rebuilds the DTO instead of forwarding it. The path idCliente goes in first position,
        // the Base64 attachment, certificate and chain plus signer name and url are copied, and
        // the final component is null.
        return assinaturaAnexoQualificadaControlador.preparar(new PrepararAssinaturaAnexoRequestDTO(
                idCliente, request.anexoBase64(), request.certificadoBase64(), request.cadeiaBase64(),
                request.nomeAssinante(), request.url(), null));
    }

    /**
     * Unannotated simple parameters such as codEntidade are bound by Spring as optional query
     * parameters, so codEntidade may be null when the caller leaves it out.
     */
    @AcessoPublico
    @PostMapping
    public AberturaProcessoFormulario cadastrar(@RequestBody AberturaProcessoFormulario formulario, Integer codEntidade){
        // The controller is built with the current session, which may carry no user on this public
        // route, and the filled form it returns is sent back as the response body.
        return new AberturaProcessoControlador(sessaoJwt).cadastrar(formulario, codEntidade);
    }

    /**
     * Same submission as the route above, with the client fixed by the path UUID; a malformed UUID
     * fails conversion before the method runs.
     */
    @AcessoPublico
    @PostMapping("/{idCliente}")
    public AberturaProcessoFormulario cadastrar(@RequestBody AberturaProcessoFormulario formulario, @PathVariable(name = "idCliente") UUID idCliente, Integer codEntidade){
        return new AberturaProcessoControlador(sessaoJwt).cadastrar(formulario, idCliente, codEntidade);
    }

    /**
     * Combo of process flow types without a client. The fixed " AND ativo = 'S' " prefix limits
     * rows to active ones before the caller's filter text is appended.
     */
    @AcessoPublico
    @GetMapping("/tipo-processo-combo")
    public TipoFluxoProcessoFormularioListagem listarTipoProcesso(Integer skip, Integer take, String sort, String filter)
    {
        // Null skip, take, sort or filter are passed through as they are; paging defaults and how
        // the converters treat null are up to those classes.
        return new TipoFluxoProcessoControlador(sessaoJwt).carregarTelaListagem(skip, take,
                TramitacaoProcessoSortConverter.convert(sort), " AND ativo = 'S' " + TramitacaoProcessoFilterConverter.convertToCombo(filter));
    }

    /**
     * Client-scoped variant for external users of the combo.
     */
    @AcessoPublico
    @GetMapping("/tipo-processo-combo/{idCliente}")
    public TipoFluxoProcessoFormularioListagem listarTipoProcesso(@PathVariable(name = "idCliente") UUID idCliente,
                                                                  Integer skip, Integer take, String sort, String filter)
    {
        // Adds " AND interno = 'N' " beside the active check, so this route lists only
        // non-internal flow types, unlike the session-based route above.
        return new TipoFluxoProcessoControlador(sessaoJwt).carregarTelaListagem(skip, take,
                TramitacaoProcessoSortConverter.convert(sort), " AND ativo = 'S' AND interno = 'N' " + TramitacaoProcessoFilterConverter.convertToCombo(filter), idCliente);
    }

    /**
     * Looks up one flow type by id through the session's context alone.
     */
    @AcessoPublico
    @GetMapping("/tipo-processo/{id}")
    public TipoFluxoProcessoFormulario buscarTipoProcesso(@PathVariable(name = "id") UUID idTipoFluxoProcesso)
    {
        return new TipoFluxoProcessoControlador(sessaoJwt).buscar(idTipoFluxoProcesso);
    }

    @AcessoPublico
    @GetMapping("/tipo-processo/{id}/{idCliente}")
    public TipoFluxoProcessoFormulario buscarTipoProcesso(@PathVariable(name = "idCliente") UUID idCliente, @PathVariable(name = "id") UUID idTipoFluxoProcesso)
    {
        return new TipoFluxoProcessoControlador(sessaoJwt).buscar(idTipoFluxoProcesso, idCliente);
    }

    /**
     * Returns the client string used by the form. The path codEntidade is used only when the
     * session has no user.
     */
    @AcessoPublico
    @GetMapping("/recuperar-cliente/{codEntidade}")
    public String listar(@PathVariable("codEntidade") String codEntidade)
    {
        // With a logged-in user, the path value is ignored: the client id comes from the session
        // for SistemaIds.TRAMITACAO_PROCESSO, and the caller's raw token is forwarded. An
        // anonymous caller gets a lookup by codEntidade with a null token.
        if (sessaoJwt != null && sessaoJwt.getIdUsuario() != null)
        {
            // Reads the token from the inherited request, so ContaControlador can call on the
            // user's behalf.
            var tokenJwt = TokenServico.getTokenString(request);
            return new ContaControlador().obterCliente(sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO).toString(), tokenJwt);
        }
        else
            return new ContaControlador().obterCliente(codEntidade, null);
    }

    /**
     * idCliente is an optional query parameter here, not a path segment, so one route serves both
     * cases and may pass null to the injected controller.
     */
    @AcessoPublico
    @GetMapping("/local-tramitacao-usuario")
    public LocalTramitacaoFormularioListagem listarLocalTramitacaoUsuario(@RequestParam(required = false) UUID idCliente) {
        return localTramitacaoUsuarioControlador.carregarLocaisComboUsuario(idCliente);
    }

    /**
     * Active tramitation locations for the session's client, with the same paging and filter
     * handling as the other combos.
     */
    @AcessoPublico
    @GetMapping("/local-tramitacao")
    public LocalTramitacaoFormularioListagem listarLocalTramitacao(Integer skip, Integer take, String sort, String filter)
    {
        return new LocalTramitacaoControlador(sessaoJwt).carregarTelaListagem(skip, take,
                TramitacaoProcessoSortConverter.convert(sort), " AND ativo = 'S' " + TramitacaoProcessoFilterConverter.convertToCombo(filter));
    }

    /**
     * Client-scoped location listing; unlike the flow-type variant, it adds no interno
     * restriction.
     */
    @AcessoPublico
    @GetMapping("/local-tramitacao/{idCliente}")
    public LocalTramitacaoFormularioListagem  listarLocalTramitacao(@PathVariable(name = "idCliente") UUID idCliente,
                                                                    Integer skip, Integer take, String sort, String filter){
        // The trailing null fills an extra controller argument that this route never sets.
        return new LocalTramitacaoControlador(sessaoJwt).carregarTelaListagem(skip, take,
                TramitacaoProcessoSortConverter.convert(sort), " AND ativo = 'S' " + TramitacaoProcessoFilterConverter.convertToCombo(filter), idCliente, null);
    }

    /**
     * Fetches one location's details by id with the session context.
     */
    @AcessoPublico
    @GetMapping("/local-tramitacao-dados/{id}")
    public LocalTramitacaoFormulario buscarLocalTramitacao(@PathVariable(name = "id") UUID idLocalTramitacao)
    {
        return new LocalTramitacaoControlador(sessaoJwt).buscar(idLocalTramitacao);
    }

    @AcessoPublico
    @GetMapping("/local-tramitacao-dados/{id}/{idCliente}")
    public LocalTramitacaoFormulario buscarLocalTramitacao(@PathVariable(name = "id") UUID idLocalTramitacao, @PathVariable(name = "idCliente") UUID idCliente)
    {
        return new LocalTramitacaoControlador(sessaoJwt).buscar(idLocalTramitacao, idCliente);
    }

    @AcessoPublico
    @GetMapping("/lista-locais/{idEtapaProcesso}/{todosLocais}")
    public LocalTramitacaoFormularioListagem listaLocais(@PathVariable(name = "idEtapaProcesso") UUID idEtapaProcesso, @PathVariable(name = "todosLocais") SimNao todosLocais,
                                                         Integer skip, Integer take, String sort, String filter){
        // The active predicate is qualified as local.ativo, unlike the bare ativo used elsewhere,
        // so the filter text must match the column naming of that controller's query; the last
        // argument is a null client.
        return new TipoFluxoProcessoControlador(sessaoJwt).buscarLocaisEtapa(idEtapaProcesso, todosLocais, skip, take,
                TramitacaoProcessoSortConverter.convert(sort), " AND local.ativo = 'S' " + TramitacaoProcessoFilterConverter.convertToCombo(filter), null);
    }

    /**
     * Same stage lookup as above, with the path client passed as the last argument.
     */
    @AcessoPublico
    @GetMapping("/lista-locais/{idCliente}/{idEtapaProcesso}/{todosLocais}")
    public LocalTramitacaoFormularioListagem listaLocais(@PathVariable(name = "idCliente")UUID idCliente, @PathVariable(name = "idEtapaProcesso") UUID idEtapaProcesso, @PathVariable(name = "todosLocais") SimNao todosLocais,
                                                         Integer skip, Integer take, String sort, String filter){
        return new TipoFluxoProcessoControlador(sessaoJwt).buscarLocaisEtapa(idEtapaProcesso, todosLocais, skip, take,
                TramitacaoProcessoSortConverter.convert(sort), " AND local.ativo = 'S' " + TramitacaoProcessoFilterConverter.convertToCombo(filter), idCliente);
    }

    /**
     * Static options from the TipoPessoa enum; no session or database lookup is involved.
     */
    @AcessoPublico
    @GetMapping("/tipo-pessoa")
    public List<OpcaoParaSelect> listarTipoPessoa()
    {
        return TipoPessoa.getOpcoes();
    }

    /**
     * Options built from the EstadoBrasil enum, matching the values /cidades/{uf} accepts.
     */
    @AcessoPublico
    @GetMapping("/estados")
    public List<OpcaoParaSelect> listarEstados()
    {
        return EstadoBrasil.getOpcoes();
    }

    /**
     * uf is converted from the path to EstadoBrasil by constant name, so an unknown state code is
     * rejected before ComumControlador runs.
     */
    @AcessoPublico
    @GetMapping("/cidades/{uf}")
    public List<OpcaoParaSelect> listarCidades(@PathVariable(name = "uf") EstadoBrasil uf)
    {
        return new ComumControlador().listarCidadesPorEstado(uf);
    }

    /**
     * Document-model combo; unlike the flow-type and location combos, no active predicate is
     * added, so only the caller's converted filter applies.
     */
    @AcessoPublico
    @GetMapping("/modelo-doc-combo")
    public ModeloDocFormularioListagem listarModeloDoc(Integer skip, Integer take, String sort, String filter){
        // sort and filter go through the same converters as the other combos, keeping the
        // query-string format the same across every listing route.
        return new ModeloDocControlador(sessaoJwt).carregarTelaListagem(skip, take,
                TramitacaoProcessoSortConverter.convert(sort), TramitacaoProcessoFilterConverter.convertToCombo(filter));
    }

    /**
     * Client-scoped document-model combo; the client is the last argument to the controller.
     */
    @AcessoPublico
    @GetMapping("/modelo-doc-combo/{idCliente}")
    public ModeloDocFormularioListagem listarModeloDoc(@PathVariable(name = "idCliente") UUID idCliente,
                                                       Integer skip, Integer take, String sort, String filter){
        return new ModeloDocControlador(sessaoJwt).carregarTelaListagem(skip, take,TramitacaoProcessoSortConverter.convert(sort),
                TramitacaoProcessoFilterConverter.convertToCombo(filter), idCliente);
    }

    /**
     * Loads one document model by id with the session context; the two buscar overloads differ
     * only in the idCliente path segment.
     */
    @AcessoPublico
    @GetMapping(path = {"/modelo-doc/{id}"})
    public ModeloDocFormulario buscar(@PathVariable(name = "id") UUID idModeloDoc)
    {
        return new ModeloDocControlador(sessaoJwt).buscar(idModeloDoc);
    }

    @AcessoPublico
    @GetMapping(path = {"/modelo-doc/{id}/{idCliente}"})
    public ModeloDocFormulario buscar(@PathVariable(name = "idCliente") UUID idCliente, @PathVariable(name = "id") UUID idModeloDoc)
    {
        return new ModeloDocControlador(sessaoJwt).buscar(idModeloDoc, idCliente);
    }

    /**
     * The CPF is taken from the path as a plain String and handed on without checks here; the
     * client is null.
     */
    @AcessoPublico
    @GetMapping("/pessoa/{cpf}")
    public PessoaFormulario buscarPessoa(@PathVariable(name = "cpf") String cpf)
    {
        return new AberturaProcessoControlador(sessaoJwt).buscarPessoa(cpf, null);
    }

    /**
     * Despite its name, this method looks up a person by CPF within the given client, like
     * buscarPessoa.
     */
    @AcessoPublico
    @GetMapping("/pessoa/{cpf}/{idCliente}")
    public PessoaFormulario buscarTipoProcesso(@PathVariable(name = "idCliente") UUID idCliente, @PathVariable(name = "cpf") String cpf)
    {
        return new AberturaProcessoControlador(sessaoJwt).buscarPessoa(cpf, idCliente);
    }

    /**
     * Returns the attachment size limit setting with a null client.
     */
    @AcessoPublico
    @GetMapping("/tamanho-anexo")
    public Integer tamanhoAnexo()
    {
        // The Integer is returned as is, so a null from the controller reaches the caller as an
        // empty body.
        return new ParametroControlador(sessaoJwt).buscarTamanhoAnexo(null);
    }

    @AcessoPublico
    @GetMapping("/tamanho-anexo/{idCliente}")
    public Integer tamanhoAnexo(@PathVariable(name = "idCliente") UUID idCliente)
    {
        return new ParametroControlador(sessaoJwt).buscarTamanhoAnexo(idCliente);
    }

    /**
     * External process-type listing. It uses convert rather than convertToCombo, so its filter
     * goes through a different conversion than the combo routes.
     */
    @AcessoPublico
    @GetMapping("/tipo-externo")
    public TipoProcessoExternoFormularioListagem listar(Integer skip, Integer take, String sort, String filter)
    {
        // The active predicate is prepended here just as in the combos.
        return new TipoProcessoExternoControlador(sessaoJwt).carregarTelaListagem(skip, take,
                TramitacaoProcessoSortConverter.convert(sort), " AND ativo = 'S' " + TramitacaoProcessoFilterConverter.convert(filter));
    }

    @AcessoPublico
    @GetMapping("/tipo-externo/{idCliente}")
    public TipoProcessoExternoFormularioListagem listar(Integer skip, Integer take, String sort, String filter, @PathVariable(name = "idCliente") UUID idCliente)
    {
        return new TipoProcessoExternoControlador(sessaoJwt).carregarTelaListagem(skip, take,
                TramitacaoProcessoSortConverter.convert(sort), " AND ativo = 'S' " + TramitacaoProcessoFilterConverter.convert(filter), idCliente);
    }

    /**
     * Resolves an external process type to its flow-type form, so the caller gets the same shape
     * as /tipo-processo/{id}.
     */
    @AcessoPublico
    @GetMapping("/tipo-processo-externo/{id}")
    public TipoFluxoProcessoFormulario buscarTipoProcessoExterno(@PathVariable(name = "id") UUID idTipoProcessoExterno)
    {
        return new TipoProcessoExternoControlador(sessaoJwt).buscarTipoProcesso(idTipoProcessoExterno);
    }

    @AcessoPublico
    @GetMapping("/tipo-processo-externo/{id}/{idCliente}")
    public TipoFluxoProcessoFormulario buscarTipoProcessoExterno(@PathVariable(name = "idCliente") UUID idCliente, @PathVariable(name = "id") UUID idTipoProcessoExterno)
    {
        return new TipoProcessoExternoControlador(sessaoJwt).buscarTipoProcesso(idTipoProcessoExterno, idCliente);
    }

    /**
     * Lists flow-type groups for the path client; no paging or filter is applied at this layer.
     */
    @AcessoPublico
    @GetMapping("/grupo-tipo-fluxo/{idCliente}")
    public List<GrupoTipoFluxoProcessoFormulario> listarGrupos(@PathVariable(name = "idCliente") UUID idCliente)
    {
        return new GrupoTipoFluxoProcessoControlador(sessaoJwt).listarGrupos(idCliente);
    }

    /**
     * pesquisa is a single path segment, so search text containing a slash cannot reach this
     * method.
     */
    @AcessoPublico
    @GetMapping("/tipo-fluxo/{idCliente}/{pesquisa}")
    public List<GrupoTipoFluxoProcessoFormulario> listarPesquisaTipoFluxo (@PathVariable(name = "idCliente") UUID idCliente, @PathVariable(name = "pesquisa") String pesquisa )
    {
        return new GrupoTipoFluxoProcessoControlador(sessaoJwt).listarGrupoPorPesquisaTipoFluxo(idCliente, pesquisa);
    }

    /**
     * Flow types in one group for one client, paged like the other combos.
     */
    @AcessoPublico
    @GetMapping("/tipo-fluxo-grupo-combo/{idCliente}/{idGrupoTipoFluxo}")
    public TipoFluxoProcessoFormularioListagem listarTipoFluxoGrupo(@PathVariable(name = "idCliente") UUID idCliente,
                                                                    @PathVariable(name = "idGrupoTipoFluxo") UUID idGrupoTipoFluxo,
                                                                    Integer skip,
                                                                    Integer take,
                                                                    String sort,
                                                                    String filter)
    {
        // Uses the same active and non-internal predicate as the client flow-type combo, passing
        // both the client and the group id.
        return new TipoFluxoProcessoControlador(sessaoJwt).carregarTelaListagem(skip, take,
                TramitacaoProcessoSortConverter.convert(sort), " AND ativo = 'S' AND interno = 'N' " + TramitacaoProcessoFilterConverter.convertToCombo(filter), idCliente, idGrupoTipoFluxo);
    }

    /**
     * Loads a form model by id; a second route adds the client segment.
     */
    @AcessoPublico
    @GetMapping("/modelo-formulario/{id}")
    public ModeloFormulario buscarModeloFormulario(@PathVariable(name = "id") UUID idModeloForm)
    {
        return new ModeloFormularioControlador(sessaoJwt).buscar(idModeloForm);
    }

    @AcessoPublico
    @GetMapping("/modelo-formulario/{id}/{idCliente}")
    public ModeloFormulario buscarModeloFormulario(@PathVariable(name = "id") UUID idModeloForm, @PathVariable(name = "idCliente") UUID idCliente)
    {
        return new ModeloFormularioControlador(sessaoJwt).buscar(idModeloForm, idCliente);
    }

    /**
     * The first path segment holds either a CPF/CNPJ or a requester location id as text, and the
     * controller receives it with the flow type and a null client.
     */
    @AcessoPublico
    @GetMapping("/processo-requerente/{cpfCnpjOuidLocalRequerente}/{idTipoFluxoProcesso}")
    public ConsultaProcessoFormularioListagem buscarProcessoPorRequetenteETipoProcessoo(@PathVariable(name = "cpfCnpjOuidLocalRequerente") String cpfCnpjOuidLocalRequerente,
                                                                                        @PathVariable(name = "idTipoFluxoProcesso") UUID idTipoFluxoProcesso)
    {
        return new ConsultaProcessoControlador(sessaoJwt).buscarProcessoPorRequetenteETipoProcessoo(cpfCnpjOuidLocalRequerente, idTipoFluxoProcesso, null);
    }

    @AcessoPublico
    @GetMapping("/processo-requerente/{cpfCnpjOuidLocalRequerente}/{idTipoFluxoProcesso}/{idCliente}")
    public ConsultaProcessoFormularioListagem buscarProcessoPorRequetenteETipoProcessoo(@PathVariable(name = "cpfCnpjOuidLocalRequerente") String cpfCnpjOuidLocalRequerente,
                                                                                        @PathVariable(name = "idTipoFluxoProcesso") UUID idTipoFluxoProcesso,
                                                                                        @PathVariable(name = "idCliente") UUID idCliente)
    {
        return new ConsultaProcessoControlador(sessaoJwt).buscarProcessoPorRequetenteETipoProcessoo(cpfCnpjOuidLocalRequerente, idTipoFluxoProcesso, idCliente);
    }

    /**
     * This session-based route requires LOGADO_PODE_LER, while its /{idCliente} twin below is
     * public; the null client makes the controller rely on the session.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/link-processo")
    public AcessoExternoFormulario listarLinksProcesso() {
        return new AberturaProcessoControlador(sessaoJwt).linkConsultaProcessso(null);
    }

    /**
     * Public variant that gets the client from the path, for callers without a login.
     */
    @AcessoPublico
    @GetMapping("/link-processo/{idCliente}")
    public AcessoExternoFormulario listarLinksProcesso(@PathVariable(name = "idCliente") UUID idCliente) {
        return new AberturaProcessoControlador(sessaoJwt).linkConsultaProcessso(idCliente);
    }

    /**
     * POST with no return value: the controller writes the protocol PDF straight into the servlet
     * response, so headers and body are set there, not by Spring's message conversion.
     */
    @AcessoPublico
    @PostMapping("/impressao-protocolo/{idProcesso}")
    public void buscarProtocolo(@PathVariable(name = "idProcesso") UUID idProcesso, HttpServletResponse response) {
        new ProtocoloControlador(sessaoJwt).gerarProtocoloJasperPDF(idProcesso, response);
    }

    /**
     * Needs a logged-in reader and passes a null client, so the lookup depends on the session.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/buscar-artigo-decreto-vigente")
    public ArtigoDecretoAssinaturaModel buscarArtigoDecretoAssinaturaVigente() {
        return new ParametroControlador(sessaoJwt).buscarArtigoDecretoAssinaturaVigente(null);
    }

    /**
     * idCliente is an optional query parameter; the returned boolean tells the form whether an
     * urgent request needs a justification.
     */
    @AcessoPublico
    @GetMapping("/requer-justificativa-urgencia")
    public boolean requerJustificativaUrgencia(@RequestParam(required = false) UUID idCliente) {
        return new ParametroControlador(sessaoJwt).requerJustificativaUrgencia(idCliente);
    }

    /**
     * Looks up a person by numeric code within a client; both values are required path segments.
     */
    @AcessoPublico
    @GetMapping("/buscar-pessoa-codigo/{codigo}/{idCliente}")
    public PessoaFormulario buscarPessoaPorCodigo(@PathVariable(name = "codigo") Integer codigo,
                                                   @PathVariable(name = "idCliente") UUID idCliente) {
        return new AberturaProcessoControlador(sessaoJwt).buscarPessoaPorCodigo(codigo, idCliente);
    }
}
