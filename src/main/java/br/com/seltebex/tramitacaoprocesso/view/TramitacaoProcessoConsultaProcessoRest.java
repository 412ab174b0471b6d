/*
 * Public process-lookup endpoints under /consulta-processo, reachable without login through
 * @AcessoPublico. Each handler builds a fresh domain controller around the inherited sessaoJwt and
 * hands it request data, so no state is kept between calls apart from the injected signing
 * controller. Most routes come in pairs: one without and one with an idCliente path segment. The
 * first form passes null or uses the shorter overload, and the second names the client explicitly.
 * Sort and filter strings from the query are normalised by TramitacaoProcessoSortConverter and
 * TramitacaoProcessoFilterConverter before they reach the controllers.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.autorizacao.util.jwt.TokenServico;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.AssinaturaAnexoQualificadaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.formulario.ModeloFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.formulario.ModeloFormularioControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.modelo.documento.ModeloDocControlador;
import br.com.seltebex.tramitacaoprocesso.controller.modelo.documento.ModeloDocFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.modelo.documento.ModeloDocFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.parametro.ParametroControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.OcorrenciaProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.processo.abertura.SenhaAnonimoController;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.EtapaProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.PrepararAssinaturaAnexoRequestDTO;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.PrepararAssinaturaResponseDTO;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoFilterConverter;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.List;
import java.util.UUID;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/consulta-processo")
public class TramitacaoProcessoConsultaProcessoRest extends TramitacaoProcessoBaseRest {

    /**
     * The only collaborator injected by Spring. All other controllers are constructed per call.
     */
    private final AssinaturaAnexoQualificadaControlador assinaturaAnexoQualificadaControlador;

    /**
     * The class name string goes to the base constructor, and the signing controller arrives by
     * constructor injection.
     */
    public TramitacaoProcessoConsultaProcessoRest(AssinaturaAnexoQualificadaControlador assinaturaAnexoQualificadaControlador) {
        super("TramitacaoProcessoConsultaProcessoRest");
        this.assinaturaAnexoQualificadaControlador = assinaturaAnexoQualificadaControlador;
    }

    @AcessoPublico
    @PostMapping("/preparar-assinatura-anexo/{idCliente}")
    public PrepararAssinaturaResponseDTO prepararAssinaturaAnexo(@PathVariable final UUID idCliente,
                                                                 @RequestBody final PrepararAssinaturaAnexoRequestDTO request) {
        // Only requests without idProcessoAnexo proceed. A body that names an attachment id is
        // refused with a business exception before any signing work starts.
        if (request.idProcessoAnexo() != null) {
            throw new TramitacaoProcessoBusinessException("Anexo nao encontrado.");
        }
        // The DTO is rebuilt rather than forwarded. The client id from the path fills the first
        // slot whatever the body held, the base64 attachment, certificate, chain, signer name and
        // url are copied, and the last argument is passed as null.
        return assinaturaAnexoQualificadaControlador.preparar(new PrepararAssinaturaAnexoRequestDTO(
                idCliente,
                request.anexoBase64(),
                request.certificadoBase64(),
                request.cadeiaBase64(),
                request.nomeAssinante(),
                request.url(),
                null
        ));
    }

    /**
     * The lookup is by process UUID. The optional idCliente query parameter goes straight through,
     * so it is null when absent, and external access is fixed to false.
     */
    @AcessoPublico
    @GetMapping("/{id}")
    public ProcessoFormulario buscar(@PathVariable("id") UUID idProcesso, @RequestParam(required = false) UUID idCliente) {
        return new ProcessoControlador(sessaoJwt).buscar(idProcesso, null, null, null, null, idCliente, request, false);
    }

    /**
     * The lookup is by process code, year and CPF/CNPJ, with no client id and external access
     * false.
     */
    @AcessoPublico
    @GetMapping("/{codigo}/{exercicio}/{cpfCnpj}")
    public ProcessoFormulario buscar(@PathVariable("codigo") Integer codigo, @PathVariable("exercicio") Integer exercicio, @PathVariable("cpfCnpj") String cpfCnpj) {
        return new ProcessoControlador(sessaoJwt).buscar(null, codigo, exercicio, cpfCnpj, null, null, request, false);
    }

    /**
     * The process id is not sent in the clear. It is recovered from senhaAnonimo by
     * SenhaAnonimoController and then used like the UUID lookup for the given client.
     */
    @AcessoPublico
    @GetMapping("anonimo/{idCliente}")
    public ProcessoFormulario buscar(@RequestParam String senhaAnonimo, @PathVariable("idCliente") UUID idCliente) {
        final UUID idProcesso = SenhaAnonimoController.devolveSenhaDescriptografada(senhaAnonimo);
        return new ProcessoControlador(sessaoJwt).buscar(idProcesso, null, null, null, null, idCliente, request, false);
    }

    /**
     * This is the same code/year/document lookup scoped to a client. It is the only lookup whose
     * external-access flag comes from the caller, read through interpretarAcessoExterno.
     */
    @AcessoPublico
    @GetMapping("/{codigo}/{exercicio}/{cpfCnpj}/{idCliente}")
    public ProcessoFormulario buscarGeral(@PathVariable("codigo") Integer codigo,
                                          @PathVariable("exercicio") Integer exercicio,
                                          @PathVariable("cpfCnpj") String cpfCnpj,
                                          @PathVariable("idCliente") UUID idCliente,
                                          @RequestParam(required = false) String acessoExterno) {
        return new ProcessoControlador(sessaoJwt)
                .buscar(null, codigo, exercicio, cpfCnpj, null, idCliente, request, interpretarAcessoExterno(acessoExterno));
    }

    /**
     * Lenient flag parsing: surrounding spaces and case are ignored, and any value that starts
     * with "true" counts. For example, " TRUE " and "trueX" give true, while null, "" and "yes"
     * give false.
     */
    static boolean interpretarAcessoExterno(String valor) {
        return valor != null && valor.trim().toLowerCase().startsWith("true");
    }

    /**
     * Resolves the client for the caller. A logged-in user gets the client id the session holds
     * for TRAMITACAO_PROCESSO, and the path codEntidade is ignored.
     */
    @AcessoPublico
    @GetMapping(value = "/recuperar-cliente/{codEntidade}")
    public String listar(@PathVariable(value = "codEntidade") String codEntidade) {
        if (sessaoJwt != null && sessaoJwt.getIdUsuario() != null) {
            // The raw JWT from the request is forwarded so ContaControlador can call on the user's
            // behalf.
            String tokenJwt = TokenServico.getTokenString(request);
            return new ContaControlador().obterCliente(sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO).toString(), tokenJwt);
        } else {
            // Anonymous callers fall back to the path codEntidade, with no token.
            return new ContaControlador().obterCliente(codEntidade, null);
        }
    }

    /**
     * Records an occurrence on a process without naming a client, so null is passed as the client
     * id.
     */
    @AcessoPublico
    @PostMapping("/{id}")
    public EsMensagens gravarOcorrencia(@PathVariable("id") UUID idProcesso, @RequestBody OcorrenciaProcessoVO ocorrencia) {
        return new ProcessoControlador(sessaoJwt).gravar(idProcesso, ocorrencia, null);
    }

    @AcessoPublico
    @PostMapping("/{id}/{idCliente}")
    public EsMensagens gravarOcorrencia(@PathVariable("id") UUID idProcesso, @PathVariable("idCliente") UUID idCliente, @RequestBody OcorrenciaProcessoVO ocorrencia) {
        return new ProcessoControlador(sessaoJwt).gravar(idProcesso, ocorrencia, idCliente);
    }

    /**
     * Fetches a document template by id, without a client.
     */
    @AcessoPublico
    @GetMapping("/modelo-doc/{id}")
    public ModeloDocFormulario buscarModeloDocumento(@PathVariable("id") UUID idModeloDoc) {
        return new ModeloDocControlador(sessaoJwt).buscar(idModeloDoc);
    }

    @AcessoPublico
    @GetMapping("/modelo-doc/{id}/{idCliente}")
    public ModeloDocFormulario buscarModeloDocumento(@PathVariable("id") UUID idModeloDoc, @PathVariable("idCliente") UUID idCliente) {
        return new ModeloDocControlador(sessaoJwt).buscar(idModeloDoc, idCliente);
    }

    @AcessoPublico
    @GetMapping("/modelo-doc-combo")
    public ModeloDocFormularioListagem listarModeloDoc(Integer skip, Integer take, String sort, String filter) {
        // The sort is converted with convert and the filter with convertToCombo, so this listing
        // gets the combo form of the filter.
        return new ModeloDocControlador(sessaoJwt).carregarTelaListagem(skip, take, TramitacaoProcessoSortConverter.convert(sort), TramitacaoProcessoFilterConverter.convertToCombo(filter));
    }

    @AcessoPublico
    @GetMapping("/modelo-doc-combo/{idCliente}")
    public ModeloDocFormularioListagem listarModeloDoc(@PathVariable("idCliente") UUID idCliente, Integer skip, Integer take, String sort, String filter) {
        return new ModeloDocControlador(sessaoJwt).carregarTelaListagem(skip, take, TramitacaoProcessoSortConverter.convert(sort), TramitacaoProcessoFilterConverter.convertToCombo(filter), idCliente);
    }

    /**
     * Attachment list for a process. The overload below adds the client scope.
     */
    @AcessoPublico
    @GetMapping("/lista-anexo/{id}")
    public List<AnexoVO> listaAnexos(@PathVariable("id") UUID idProcesso) {
        return new ProcessoControlador(sessaoJwt).carregarAnexoListagem(idProcesso);
    }

    @AcessoPublico
    @GetMapping("/lista-anexo/{id}/{idCliente}")
    public List<AnexoVO> listaAnexos(@PathVariable("id") UUID idProcesso, @PathVariable("idCliente") UUID idCliente) {
        return new ProcessoControlador(sessaoJwt).carregarAnexoListagem(idProcesso, idCliente);
    }

    /**
     * Attachment size parameter. A null client id is passed when none is given in the path.
     */
    @AcessoPublico
    @GetMapping("/tamanho-anexo")
    public Integer tamanhoAnexo() {
        return new ParametroControlador(sessaoJwt).buscarTamanhoAnexo(null);
    }

    @AcessoPublico
    @GetMapping("/tamanho-anexo/{idCliente}")
    public Integer tamanhoAnexo(@PathVariable("idCliente") UUID idCliente) {
        return new ParametroControlador(sessaoJwt).buscarTamanhoAnexo(idCliente);
    }

    @AcessoPublico
    @GetMapping("/listar-etapas/{idTipoFluxoProcesso}")
    public EtapaProcessoFormularioListagem listarEtapas(@PathVariable("idTipoFluxoProcesso") UUID idTipoFluxoProcesso, Integer skip,
                                                        Integer take, String sort, String filter) {
        // The second argument is always null here, and the paging values skip and take are passed
        // through unchanged, possibly null.
        return new TipoFluxoProcessoControlador(sessaoJwt).listarEtapasProcesso(idTipoFluxoProcesso, null, skip, take,
                TramitacaoProcessoSortConverter.convert(sort), TramitacaoProcessoFilterConverter.convertToCombo(filter));
    }

    @AcessoPublico
    @GetMapping("/lista-situacao/{idEtapaProcesso}")
    public List<OpcaoParaSelect> listaSituacao(@PathVariable("idEtapaProcesso") UUID idEtapaProcesso) {
        // Situation options for a process stage, with a null client id in this form.
        return new ProcessoControlador(sessaoJwt).buscarSituacoes(idEtapaProcesso, null);
    }

    @AcessoPublico
    @GetMapping("/lista-situacao/{idEtapaProcesso}/{idCliente}")
    public List<OpcaoParaSelect> listaSituacao(@PathVariable("idEtapaProcesso") UUID idEtapaProcesso, @PathVariable("idCliente") UUID idCliente) {
        return new ProcessoControlador(sessaoJwt).buscarSituacoes(idEtapaProcesso, idCliente);
    }

    @AcessoPublico
    @GetMapping("/lista-locais/{idEtapaProcesso}/{todosLocais}")
    public LocalTramitacaoFormularioListagem listaLocais(@PathVariable("idEtapaProcesso") UUID idEtapaProcesso,
                                                         @PathVariable("todosLocais") SimNao todosLocais,
                                                         Integer skip, Integer take, String sort, String filter) {
        return new TipoFluxoProcessoControlador(sessaoJwt).buscarLocaisEtapa(idEtapaProcesso, todosLocais, skip, take, TramitacaoProcessoSortConverter.convert(sort), " AND local.ativo = 'S' " + TramitacaoProcessoFilterConverter.convertToCombo(filter), null);
    }

    @AcessoPublico
    @GetMapping("/lista-locais/{idEtapaProcesso}/{todosLocais}/{idCliente}")
    public LocalTramitacaoFormularioListagem listaLocais(@PathVariable("idEtapaProcesso") UUID idEtapaProcesso,
                                                         @PathVariable("todosLocais") SimNao todosLocais,
                                                         @PathVariable("idCliente") UUID idCliente,
                                                         Integer skip, Integer take, String sort, String filter) {
        // This is identical to the previous listing except that the path idCliente is passed as
        // the last argument.
        return new TipoFluxoProcessoControlador(sessaoJwt).buscarLocaisEtapa(idEtapaProcesso, todosLocais, skip, take, TramitacaoProcessoSortConverter.convert(sort), " AND local.ativo = 'S' " + TramitacaoProcessoFilterConverter.convertToCombo(filter), idCliente);
    }

    @AcessoPublico
    @GetMapping("/lista-pessoa-local/{idLocalTramitacao}/{idProcesso}")
    public List<OpcaoParaSelect> listaPessoaLocalTramitacao(@PathVariable("idLocalTramitacao") UUID idLocalTramitacao,
                                                            @PathVariable("idProcesso") UUID idProcesso) {
        // People of a routing location for a given process, with no client scope.
        return new LocalTramitacaoControlador(sessaoJwt).buscarPessoasLocalTramitacao(idLocalTramitacao, idProcesso);
    }

    @AcessoPublico
    @GetMapping("/lista-pessoa-local/{idLocalTramitacao}/{idProcesso}/{idCliente}")
    public List<OpcaoParaSelect> listaPessoaLocalTramitacao(@PathVariable("idLocalTramitacao") UUID idLocalTramitacao, @PathVariable("idProcesso") UUID idProcesso,
                                                            @PathVariable("idCliente") UUID idCliente) {
        return new LocalTramitacaoControlador(sessaoJwt).buscarPessoasLocalTramitacao(idLocalTramitacao, idProcesso, idCliente);
    }

    /**
     * Form model attached to a process. A null client id is passed in this variant.
     */
    @AcessoPublico
    @GetMapping("/formulario/{idProcesso}")
    public ModeloFormulario buscarModeloFormulario(@PathVariable("idProcesso") UUID idProcesso) {
        return new ModeloFormularioControlador(sessaoJwt).buscarFormularioProcesso(idProcesso, null);
    }

    @AcessoPublico
    @GetMapping("/formulario/{idProcesso}/{idCliente}")
    public ModeloFormulario buscarModeloFormulario(@PathVariable("idProcesso") UUID idProcesso, @PathVariable("idCliente") UUID idCliente) {
        return new ModeloFormularioControlador(sessaoJwt).buscarFormularioProcesso(idProcesso, idCliente);
    }
}
