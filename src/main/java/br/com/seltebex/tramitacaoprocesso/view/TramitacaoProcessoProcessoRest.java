/*
 * Exposes the process-routing HTTP endpoints under /processo, each handler turning one request
 * into a single call on a domain controller and returning that controller's result as the response
 * body. Most handlers build a fresh controller with the inherited sessaoJwt on every call, so each
 * call works against the current session; two collaborators are instead injected once through the
 * constructor and called without it. Paging, sort and filter query strings go through
 * TramitacaoProcessoSortConverter and TramitacaoProcessoFilterConverter before reaching the
 * controllers. Each handler carries either a RequerPermissao level or AcessoPublico, and the
 * inherited request object is handed on wherever a controller needs it.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.autorizacao.util.jwt.TokenServico;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.AssinaturaAnexoQualificadaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.etiqueta.EtiquetaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.etiqueta.EtiquetaFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.formulario.ModeloFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.formulario.ModeloFormularioControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.editordoc.MesaVirtualEditorDocControlador;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.editordoc.TrocarAnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.modelo.documento.ModeloDocControlador;
import br.com.seltebex.tramitacaoprocesso.controller.modelo.documento.ModeloDocFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.modelo.documento.ModeloDocFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.parametro.ParametroControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.AnexoOcorrenciaVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ArquivosComNomesInvalidosVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ArquivosComNomesValidosVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ModeloDocumentoParaAssinaturaVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.OcorrenciaProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoOcorrenciaFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoPessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.SubstituicaoAnexoHistoricoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ValidacaoNomesArquivosFormularioVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.apensamento.ApensamentoProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.apensamento.ApensamentoProcessoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.processo.arquivo.publico.ArquivoPublicoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.arquivo.publico.ArquivoPublicoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.EtapaProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.EtapaProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.protocolo.ProtocoloControlador;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.PrepararAssinaturaAnexoRequestDTO;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.PrepararAssinaturaResponseDTO;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.processo.NivelUrgencia;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoFilterConverter;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.UUID;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Because this is a RestController, each return value is written straight to the response body;
 * only the two PDF handlers return void and write through the HttpServletResponse they receive
 * instead.
 */
@RestController
@RequestMapping({"/processo"})
public class TramitacaoProcessoProcessoRest extends TramitacaoProcessoBaseRest {

    // Injected once and kept for the life of this instance, unlike the per-call controllers; used
    // only by the requerente/cpf handler, which passes just the CPF/CNPJ and never sessaoJwt.
    private final ProcessoPessoaControlador processoPessoaControlador;
    // Injected collaborator used only by prepararAssinaturaAnexo; like the other injected field,
    // it is called without sessaoJwt, so anything session-related must come from the request DTO
    // itself.
    private final AssinaturaAnexoQualificadaControlador assinaturaAnexoQualificadaControlador;

    // Both collaborators arrive through this constructor, so the class cannot be built without
    // them; sessaoJwt and request are not set here and are read from the base class in every
    // handler.
    public TramitacaoProcessoProcessoRest(ProcessoPessoaControlador processoPessoaControlador,
                                          AssinaturaAnexoQualificadaControlador assinaturaAnexoQualificadaControlador) {
        // Passes this class's simple name as a string to the base constructor; the base class
        // decides how that name is used.
        super("TramitacaoProcessoProcessoRest");
        this.processoPessoaControlador = processoPessoaControlador;
        this.assinaturaAnexoQualificadaControlador = assinaturaAnexoQualificadaControlador;
    }

    // Forwards the request DTO unchanged to the injected signature controller and returns its
    // preparation response; the write-level permission is the only check done at this layer.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    @PostMapping(value = "/preparar-assinatura-anexo")
    public PrepararAssinaturaResponseDTO prepararAssinaturaAnexo(@RequestBody PrepararAssinaturaAnexoRequestDTO request) {
        return assinaturaAnexoQualificadaControlador.preparar(request);
    }

    // The unannotated parameters are bound by Spring from the query string: ProcessoVO fields by
    // matching parameter names, and skip, take and sort by their own names, each left null when
    // absent. The sort string is converted for the routing search before the call, and the fixed
    // false flag and null argument are always sent, so callers cannot change them through this
    // endpoint.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/pesquisar")
    public ProcessoFormularioListagem listar(ProcessoVO processoRequest, Integer skip, Integer take, String sort) {
        return new ProcessoControlador(sessaoJwt)
                .listarProcessosTramitacao(processoRequest, false, skip, take, TramitacaoProcessoSortConverter.convertPesquisaTramitacao(sort), null, request);
    }

    // Public entry that loads a process and records an access log through
    // carregarTelaInserindoLogAcesso; acessoExterno and idCliente are optional, so either may
    // reach the controller as null, and the four null arguments are fixed by this handler.
    @AcessoPublico
    @GetMapping(value = "/exibir/{id}")
    public ProcessoFormulario carregarTramitacao(@PathVariable("id") UUID idProcesso, @RequestParam(required = false) Boolean acessoExterno, @RequestParam(required = false) UUID idCliente) {
        return new ProcessoControlador(sessaoJwt).carregarTelaInserindoLogAcesso(idProcesso, null, null, null, null, idCliente, request, acessoExterno);
    }

    // Same lookup shape as exibir but through buscar, with the last flag fixed to false instead of
    // taken from the caller, so this route never reports external access. GET on this path does
    // not clash with the POST handler for ocorrências below, because the HTTP methods differ;
    // literal paths such as /pesquisar are matched before this variable pattern.
    @AcessoPublico
    @GetMapping(value = "/{id}")
    public ProcessoFormulario buscar(@PathVariable("id") UUID idProcesso, @RequestParam(required = false) UUID idCliente) {
        return new ProcessoControlador(sessaoJwt).buscar(idProcesso, null, null, null, null, idCliente, request, false);
    }

    // Returns whatever stage the flow controller reports as following idEtapaAtual; the lookup
    // happens entirely in TipoFluxoProcessoControlador.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/buscar-proxima-etapa/{idEtapaAtual}")
    public EtapaProcessoVO buscarProximaEtapa(@PathVariable("idEtapaAtual") UUID idEtapaAtual) {
        return new TipoFluxoProcessoControlador(sessaoJwt).buscarProximaEtapa(idEtapaAtual);
    }

    // Option list for the situation selector of the given stage; the sibling route below uses a
    // separate controller method for the "go back" case, so the two lists may differ for the same
    // stage.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/lista-situacao/{idEtapaProcesso}")
    public List<OpcaoParaSelect> listaSituacao(@PathVariable("idEtapaProcesso") UUID idEtapaProcesso) {
        return new ProcessoControlador(sessaoJwt).buscarSituacoes(idEtapaProcesso);
    }

    // Same stage id as lista-situacao, but answered by buscarSituacoesVoltarSituacao, the variant
    // used when stepping a situation backwards.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/lista-situacao-voltar-situacao/{idEtapaProcesso}")
    public List<OpcaoParaSelect> listaSituacaoVoltarSituacao(@PathVariable("idEtapaProcesso") UUID idEtapaProcesso) {
        return new ProcessoControlador(sessaoJwt).buscarSituacoesVoltarSituacao(idEtapaProcesso);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/lista-locais/{idEtapaProcesso}/{todosLocais}")
    public LocalTramitacaoFormularioListagem listaLocais(@PathVariable("idEtapaProcesso") UUID idEtapaProcesso,
                                                         @PathVariable("todosLocais") SimNao todosLocais) {
        return new TipoFluxoProcessoControlador(sessaoJwt).listarLocais(idEtapaProcesso, todosLocais, null);
    }

    // The route variable is named idEtapa while the Java parameter is idEtapaProcesso; the
    // explicit name in PathVariable is what ties them together.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/buscar-etapa/{idEtapa}")
    public EtapaProcessoVO buscarEtapa(@PathVariable("idEtapa") UUID idEtapaProcesso) {
        return new TipoFluxoProcessoControlador(sessaoJwt).buscarEtapa(idEtapaProcesso);
    }

    // Loads the current ocorrência of the process in the form shape used for editing it.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/buscar-ocorrencia-vigente/{idProcesso}")
    public ProcessoOcorrenciaFormulario buscarOcorrenciaVigente(@PathVariable("idProcesso") UUID idProcesso) {
        return new ProcessoControlador(sessaoJwt).buscarOcorrenciaVigenteParaEdicao(idProcesso);
    }

    // motivo and exibirMotivoParaRequerenteExterno are plain RequestParams and therefore required;
    // if either is missing Spring rejects the call before excluirOcorrencia runs.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    @DeleteMapping(value = "/excluir-ocorrencia/{idOcorrencia}")
    public EsMensagens excluirOcorrencia(@PathVariable("idOcorrencia") UUID idOcorrencia, @RequestParam String motivo, @RequestParam Boolean exibirMotivoParaRequerenteExterno) {
        return new ProcessoControlador(sessaoJwt).excluirOcorrencia(idOcorrencia, motivo, exibirMotivoParaRequerenteExterno);
    }

    // Two-segment variant: the process id is passed along with the location, while the
    // single-segment route below asks by location alone through a different controller method.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/lista-pessoa-local/{idLocalTramitacao}/{idProcesso}")
    public List<OpcaoParaSelect> listaPessoaLocalTramitacao(@PathVariable("idLocalTramitacao") UUID idLocalTramitacao,
                                                            @PathVariable("idProcesso") UUID idProcesso) {
        return new LocalTramitacaoControlador(sessaoJwt).buscarPessoasLocalTramitacao(idLocalTramitacao, idProcesso);
    }

    // Spring tells this route from the two-segment one by segment count, so
    // /lista-pessoa-local/{id} always lands here; the second argument sent is always null.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/lista-pessoa-local/{idLocalTramitacao}")
    public List<OpcaoParaSelect> listaPessoaLocal(@PathVariable("idLocalTramitacao") UUID idLocalTramitacao) {
        return new LocalTramitacaoControlador(sessaoJwt).buscarPessoasPorIdLocalTramitacao(idLocalTramitacao, null);
    }

    // Feeds a combo box: sort goes through the generic converter and filter through
    // convertToCombo, so the filter text is shaped for combo lookups rather than for the full grid
    // filter.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/modelo-doc-combo")
    public ModeloDocFormularioListagem listarModeloDoc(Integer skip, Integer take, String sort, String filter) {
        return new ModeloDocControlador(sessaoJwt)
                .carregarTelaListagem(skip, take, TramitacaoProcessoSortConverter.convert(sort), TramitacaoProcessoFilterConverter.convertToCombo(filter));
    }

    // Fetches one document template by id for the process screens, under the same read permission
    // as the combo listing.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/modelo-doc/{id}")
    public ModeloDocFormulario buscarModeloDocumento(@PathVariable("id") UUID idModeloDoc) {
        return new ModeloDocControlador(sessaoJwt).buscar(idModeloDoc);
    }

    // POST on /{id} records a new ocorrência for the process from the JSON body; editing an
    // existing one goes through /editar-ocorrencia, which is keyed by the ocorrência id instead of
    // the process id.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    @PostMapping(value = "/{id}")
    public EsMensagens gravarOcorrencia(@PathVariable("id") UUID idProcesso, @RequestBody OcorrenciaProcessoVO ocorrencia) {
        return new ProcessoControlador(sessaoJwt).gravar(idProcesso, ocorrencia, null);
    }

    // Keyed by the ocorrência id, not the process id, and answered by atualizar; the third
    // argument is null here as in gravarOcorrencia.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    @PostMapping(value = "/editar-ocorrencia/{idOcorrencia}")
    public EsMensagens editarOcorrencia(@PathVariable("idOcorrencia") UUID idOcorrencia, @RequestBody OcorrenciaProcessoVO ocorrencia) {
        return new ProcessoControlador(sessaoJwt).atualizar(idOcorrencia, ocorrencia, null);
    }

    // Returns the attachment list of the process as AnexoVO items.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/lista-anexo/{id}")
    public List<AnexoVO> listaAnexos(@PathVariable("id") UUID idProcesso) {
        return new ProcessoControlador(sessaoJwt).carregarAnexoListagem(idProcesso);
    }

    // Needs only a logged-in user, with no read level; the controller is asked with a null
    // argument and its Integer answer is returned unchanged.
    @RequerPermissao(permissao = NivelPermissao.LOGADO)
    @GetMapping(value = "/tamanho-anexo")
    public Integer tamanhoAnexo() {
        return new ParametroControlador(sessaoJwt).buscarTamanhoAnexo(null);
    }

    // Returns the signature decree article the parameter controller considers current, again
    // called with a null argument.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/buscar-artigo-decreto-vigente")
    public ArtigoDecretoAssinaturaModel buscarArtigoDecretoAssinaturaVigente() {
        return new ParametroControlador(sessaoJwt).buscarArtigoDecretoAssinaturaVigente(null);
    }

    // Despite the ArquivoPublico return type, this listing is served by
    // ProcessoControlador.buscarProcessos, while the archived listing below uses
    // ArquivoPublicoControlador; both convert sort and filter the same way.
    @RequerPermissao(permissao = NivelPermissao.LOGADO)
    @GetMapping(value = "/listar-processos-concluidos-suspensos")
    public ArquivoPublicoFormularioListagem listarProcessosConcluidosSuspenso(Integer skip, Integer take, String sort, String filter) {
        return new ProcessoControlador(sessaoJwt)
                .buscarProcessos(skip, take, TramitacaoProcessoSortConverter.convert(sort), TramitacaoProcessoFilterConverter.convert(filter));
    }

    // Same paging contract as the previous endpoint, with skip and take bound from the query
    // string and null when absent.
    @RequerPermissao(permissao = NivelPermissao.LOGADO)
    @GetMapping(value = "/listar-processos-arquivados")
    public ArquivoPublicoFormularioListagem listarProcessosArquivados(Integer skip, Integer take, String sort, String filter) {
        return new ArquivoPublicoControlador(sessaoJwt)
                .buscarProcessosArquivados(skip, take, TramitacaoProcessoSortConverter.convert(sort), TramitacaoProcessoFilterConverter.convert(filter));
    }

    // Process ids arrive as strings in the JSON array, not as UUIDs; the method returns void, so
    // the caller gets no message body back, unlike desarquivar-processos.
    @RequerPermissao(permissao = NivelPermissao.LOGADO)
    @PutMapping(value = "/arquivar-processos")
    public void arquivarProcessos(@RequestBody List<String> processos) {
        new ArquivoPublicoControlador(sessaoJwt).arquivarProcessos(processos);
    }

    // Reverse of arquivar-processos over the same string-id list, but returns the controller's
    // messages to the caller.
    @RequerPermissao(permissao = NivelPermissao.LOGADO)
    @PutMapping(value = "/desarquivar-processos")
    public EsMensagens desarquivarProcessos(@RequestBody List<String> processos) {
        return new ArquivoPublicoControlador(sessaoJwt).desarquivarProcessos(processos);
    }

    // Takes the CPF from the session rather than from any input, so the caller can only fetch
    // their own person record.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/pessoa-logada")
    public PessoaFormulario buscarPessoaLogada() {
        return new PessoaControlador(sessaoJwt).buscarPorCpf(sessaoJwt.getCpf(), null);
    }

    // Needs read-and-alter rights, a lower bar than the insert/delete level used for writing
    // ocorrências.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    @PutMapping(value = "/aceitar/{id}")
    public EsMensagens aceitar(@PathVariable("id") UUID idProcesso) {
        return new ProcessoControlador(sessaoJwt).aceitar(idProcesso);
    }

    // Same controller call as the /tipo-fluxo-processo/{id}/fases route further down, so both
    // routes return the same list for a given flow type.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/listar-fases/{idTipoFluxoProcesso}")
    public List<OpcaoParaSelect> listarFases(@PathVariable("idTipoFluxoProcesso") UUID idTipoFluxoProcesso) {
        return new TipoFluxoProcessoControlador(sessaoJwt).listarFasesProcesso(idTipoFluxoProcesso, null);
    }

    // Here fase is a path segment and the result is a listing form; getEtapaCombo takes fase as a
    // query parameter and returns select options instead.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/listar-etapas/{idTipoFluxoProcesso}/{fase}")
    public EtapaProcessoFormularioListagem listarEtapas(@PathVariable("idTipoFluxoProcesso") UUID idTipoFluxoProcesso,
                                                        @PathVariable("fase") String fase) {
        return new TipoFluxoProcessoControlador(sessaoJwt).listarEtapasProcesso(idTipoFluxoProcesso, null, fase);
    }

    // Returns the apensamento form of the given process; despite the method name, nothing else
    // about the process is loaded here.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/apensamentos/{idProcesso}")
    public ApensamentoProcessoFormulario buscarProcesso(@PathVariable("idProcesso") UUID idProcesso) {
        return new ApensamentoProcessoControlador(sessaoJwt).buscarApensamentos(idProcesso);
    }

    // The path id is the secondary process whose apensamento is removed, passed under the
    // parameter name idProcesso.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    @DeleteMapping(value = "/remover-apensamento/{idProcessoSecundario}")
    public EsMensagens removerApensamento(@PathVariable("idProcessoSecundario") UUID idProcesso) {
        return new ApensamentoProcessoControlador(sessaoJwt).removerApensamento(idProcesso);
    }

    // Spring turns a comma-separated segment into the UUID array, so /remover-apensamentos/a,b
    // yields two ids; any element that is not a valid UUID makes the conversion fail before the
    // controller runs.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    @DeleteMapping(value = "/remover-apensamentos/{idsProcessosSecundario}")
    public EsMensagens removerApensamentos(@PathVariable("idsProcessosSecundario") UUID[] idsProcessos) {
        return new ApensamentoProcessoControlador(sessaoJwt).removerApensamentos(idsProcessos);
    }

    // Public lookup of the form model tied to a process; idCliente is optional and passed through
    // as null when absent.
    @AcessoPublico
    @GetMapping(value = "/formulario/{idProcesso}")
    public ModeloFormulario buscarModeloFormulario(@PathVariable("idProcesso") UUID idProcesso, @RequestParam(required = false) UUID idCliente) {
        return new ModeloFormularioControlador(sessaoJwt).buscarFormularioProcesso(idProcesso, idCliente);
    }

    // Read-only check of whether the process may be routed, with the controller reporting its
    // findings as messages rather than by throwing.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/validar-tramitacao/{idProcesso}")
    public EsMensagens validaTramitacao(@PathVariable("idProcesso") UUID idProcesso) {
        return new ProcessoControlador(sessaoJwt).validaTramitacao(idProcesso, request);
    }

    // Public route that changes the urgency; nivelUrgencia must match a NivelUrgencia constant
    // name for Spring to bind it.
    @AcessoPublico
    @PutMapping(value = "/alterar-nivel-urgencia/{idProcesso}/{nivelUrgencia}")
    public EsMensagens alterarNivelUrgencia(@PathVariable("idProcesso") UUID idProcesso, @PathVariable("nivelUrgencia") NivelUrgencia nivelUrgencia) {
        return new ProcessoControlador(sessaoJwt).alterarNivelUrgencia(idProcesso, nivelUrgencia, request);
    }

    // Spring prefers the literal remover segment over the {nivelUrgencia} variable, so this path
    // is never handed to the enum converter; it clears the urgency by passing null to the same
    // controller method.
    @AcessoPublico
    @PutMapping(value = "/alterar-nivel-urgencia/{idProcesso}/remover")
    public EsMensagens removerNivelUrgencia(@PathVariable("idProcesso") UUID idProcesso) {
        return new ProcessoControlador(sessaoJwt).alterarNivelUrgencia(idProcesso, null, request);
    }

    // Returns the current urgency as the bare enum value.
    @AcessoPublico
    @GetMapping(value = "/obter-nivel-urgencia/{idProcesso}")
    public NivelUrgencia obterNivelUrgencia(@PathVariable("idProcesso") UUID idProcesso) {
        return new ProcessoControlador(sessaoJwt).obterNivelUrgencia(idProcesso);
    }

    // Protected variant without a client id: passes null as the client, and the optional signature
    // id only when the caller supplies it.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/buscar-anexo/{idProcessoAnexo}")
    public AnexoVO buscarAnexo(@PathVariable("idProcessoAnexo") UUID idProcessoAnexo, @RequestParam(required = false) UUID idProcessoAnexoAssinatura) {
        return new AnexoControlador(sessaoJwt).buscarAnexo(idProcessoAnexo, idProcessoAnexoAssinatura, null);
    }

    // Public overload with the client id as an extra path segment; Spring tells the two
    // buscar-anexo routes apart by segment count.
    @AcessoPublico
    @GetMapping(value = "/buscar-anexo/{idProcessoAnexo}/{idCliente}")
    public AnexoVO buscarAnexo(@PathVariable("idProcessoAnexo") UUID idProcessoAnexo, @PathVariable("idCliente") UUID idCliente, @RequestParam(required = false) UUID idProcessoAnexoAssinatura) {
        return new AnexoControlador(sessaoJwt).buscarAnexo(idProcessoAnexo, idProcessoAnexoAssinatura, idCliente);
    }

    // GET returns the default label settings; the POST handler below shares the method name but
    // prints labels.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/padrao-etiqueta")
    public EtiquetaFormulario buscarPadrao() {
        return new EtiquetaControlador(sessaoJwt).buscarPadrao();
    }

    // Writes a label PDF straight into the servlet response for the given quantity and start
    // position; the void return means the body is whatever the controller writes.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @PostMapping(value = "/impressao-etiqueta/{idProcesso}/{quantidade}/{inicio}")
    public void buscarPadrao(@PathVariable("idProcesso") UUID idProcesso, @PathVariable("quantidade") Integer quantidade, @PathVariable("inicio") Integer inicio, HttpServletResponse response) {
        new EtiquetaControlador(sessaoJwt).gerarEtiquetaJasperPDF(idProcesso, quantidade, inicio, response);
    }

    // Like the label printout, the protocol PDF is written directly into the response by the
    // controller.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @PostMapping(value = "/impressao-protocolo/{idProcesso}")
    public void buscarProtocolo(@PathVariable("idProcesso") UUID idProcesso, HttpServletResponse response) {
        new ProtocoloControlador(sessaoJwt).gerarProtocoloJasperPDF(idProcesso, response);
    }

    // Built from SituacaoProcesso.getOpcoesTramitacao alone, so the list does not depend on the
    // session or any stored data.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/situacao-combo")
    public List<OpcaoParaSelect> getSituacaoCombo() {
        return SituacaoProcesso.getOpcoesTramitacao();
    }

    // filter is read from the query string and shaped by convertToCombo; the three trailing
    // arguments are fixed to null.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/tipo-fluxo-processo-combo")
    public List<OpcaoParaSelect> getTipoFluxoProcessoCombo(String filter) {
        return new TipoFluxoProcessoControlador(sessaoJwt).listar(TramitacaoProcessoFilterConverter.convertToCombo(filter), null, null, null);
    }

    // Same call as listar-fases, reached through a path nested under the flow type.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/tipo-fluxo-processo/{idTipoFluxoProcesso}/fases")
    public List<OpcaoParaSelect> getFaseCombo(@PathVariable("idTipoFluxoProcesso") UUID idTipoFluxoProcesso) {
        return new TipoFluxoProcessoControlador(sessaoJwt).listarFasesProcesso(idTipoFluxoProcesso, null);
    }

    // fase is an unannotated query parameter here and may be absent, in which case null goes to
    // listarEtapasProcessoOpcaoSelect.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/tipo-fluxo-processo/{idTipoFluxoProcesso}/etapas")
    public List<OpcaoParaSelect> getEtapaCombo(@PathVariable("idTipoFluxoProcesso") UUID idTipoFluxoProcesso, String fase) {
        return new TipoFluxoProcessoControlador(sessaoJwt).listarEtapasProcessoOpcaoSelect(idTipoFluxoProcesso, null, fase);
    }

    // Wraps the optional location in a list: with no idLocalTramitacao the controller gets an
    // empty list, and with one it gets a one-element list, such as [id].
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/pessoa-combo")
    public List<OpcaoParaSelect> listaPessoa(@RequestParam(required = false) UUID idLocalTramitacao) {
        return new PessoaControlador(sessaoJwt).listarPessoasTramitacaoPorIdsLocalTramitacao(idLocalTramitacao == null ? List.of() : List.of(idLocalTramitacao));
    }

    // Passes the optional location and the request to the controller, which works out the user
    // side; null is sent on when the parameter is absent.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/pessoa-porusuario-combo")
    public List<OpcaoParaSelect> listaPessoaPorUsuario(@RequestParam(required = false) UUID idLocalTramitacao) {
        return new PessoaControlador(sessaoJwt).listarPessoasTramitacaoPorIdLocalTramitacaoDoUsuario(idLocalTramitacao, request);
    }

    // Location combo built without any input.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/local-tramitacao-combo")
    public List<OpcaoParaSelect> listarLocalTramitacao() {
        return new LocalTramitacaoControlador(sessaoJwt).getComboLocalTramitacao();
    }

    // Location combo narrowed to the user, using the request handed to the controller.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/local-tramitacao-usuario-combo")
    public List<OpcaoParaSelect> listarLocalTramitacaoUsuario() {
        return new LocalTramitacaoControlador(sessaoJwt).getComboLocalTramitacaoUsuario(request);
    }

    // When the session holds a user id, the client is resolved from the session's client id for
    // this system and the token read from the request, and codEntidade is ignored. Otherwise,
    // including when there is no session, codEntidade is used with a null token.
    @AcessoPublico
    @GetMapping(value = "/recuperar-cliente/{codEntidade}")
    public String listar(@PathVariable("codEntidade") String codEntidade) {
        if (sessaoJwt != null && sessaoJwt.getIdUsuario() != null) {
            String tokenJwt = TokenServico.getTokenString(request);
            return new ContaControlador().obterCliente(sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO).toString(), tokenJwt);
        }
        return new ContaControlador().obterCliente(codEntidade, null);
    }

    // The body parameter is named request and so hides the inherited request field inside this
    // method; only the anexo list is passed on.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    @PutMapping(value = "/repaginar-anexos")
    public EsMensagens repaginarAnexos(@RequestBody List<AnexoOcorrenciaVO> request) {
        return new AnexoControlador(sessaoJwt).alterarPaginacaoAnexo(request);
    }

    // Passes the whole replacement VO to the virtual-desk editor controller for the
    // inaccessible-attachment swap.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    @PostMapping(value = "/substituir-anexo")
    public EsMensagens substituirInacessivel(@RequestBody TrocarAnexoVO anexo) {
        return new MesaVirtualEditorDocControlador(sessaoJwt).substituirAnexoInacessivel(anexo);
    }

    // Returns the number the controller computes for the next ocorrência of the process, with a
    // null first argument.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    @GetMapping(value = "/codigo-proxima-ocorrencia/{idProcesso}")
    public Integer codigoProximaOcorrencia(@PathVariable("idProcesso") UUID idProcesso) {
        return new ProcessoControlador(sessaoJwt).codigoProximaOcorrencia(null, idProcesso);
    }

    // Builds the document for signing from the posted model and returns the VO the controller
    // produces; the first argument is null.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    @PostMapping(value = "/modelo-doc-para-pdf")
    public ModeloDocumentoParaAssinaturaVO converterModeloDocParaPdf(@RequestBody ModeloDocumentoParaAssinaturaVO modeloDocumentoParaAssinaturaVO) {
        return new ProcessoControlador(sessaoJwt).gerarDocumentoParaAssinatura(null, modeloDocumentoParaAssinaturaVO);
    }

    // Public check on the CPF from the path; ContaControlador is built without a session here.
    @AcessoPublico
    @GetMapping(value = "/recebe-email-encaminhado/{cpf}")
    public boolean verificaSeUsuarioAceitaEmailEncaminhado(@PathVariable String cpf) {
        return new ContaControlador().verificaSeUsuarioAceitaEmailEncaminhado(cpf);
    }

    // flag must match a SimNao constant name exactly, case included; any other text makes valueOf
    // throw IllegalArgumentException before ContaControlador is reached. The token passed on is
    // the one in the path, not the one in the request.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    @PutMapping(value = "/alterar-flag-encaminha-email/{flag}/{idUsuario}/{tokenJwt}")
    public String alterarFlagEncaminhaEmail(@PathVariable("flag") String flag, @PathVariable("idUsuario") UUID idUsuario, @PathVariable("tokenJwt") String tokenJwt) {
        SimNao flagEnum = SimNao.valueOf(flag);
        return new ContaControlador().alterarFlagEncaminhaEmail(flagEnum, idUsuario, tokenJwt);
    }

    // Both paths map here: without the idProcesso segment the controller receives null for the
    // process id.
    @AcessoPublico
    @PostMapping(value = {"/validar-nomes-arquivos", "/validar-nomes-arquivos/{idProcesso}"})
    public ArquivosComNomesValidosVO validarNomesArquivos(@PathVariable(value = "idProcesso", required = false) UUID idProcesso, @RequestBody ValidacaoNomesArquivosFormularioVO validacaoNomesArquivosFormularioVO) {
        return new ProcessoControlador(sessaoJwt).validarNomesArquivos(idProcesso, validacaoNomesArquivosFormularioVO);
    }

    // Public check of the ocorrência location for the process, reported back as messages.
    @AcessoPublico
    @GetMapping(value = "/validar-local-ocorrencia/{idProcesso}")
    public EsMensagens validarLocalOcorrencia(@PathVariable("idProcesso") UUID idProcesso) {
        return new ProcessoControlador(sessaoJwt).validarLocalOcorrencia(idProcesso);
    }

    // Select options for entities, supplied by the consultation controller.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/entidade-combo")
    public List<OpcaoParaSelect> listarEntidadesComTramiteEntreEntidades() {
        return new ConsultaProcessoControlador(sessaoJwt).listarEntidadesComTramiteEntreEntidades();
    }

    // Only cpfCnpj is read from the posted PessoaVO; every other field of the body is ignored.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @PostMapping(value = "/requerente/cpf")
    public PessoaVO buscarRequerentePessoa(@RequestBody PessoaVO pessoa) {
        return processoPessoaControlador.buscarPessoaTramitacaoPorCpfCnpj(pessoa.getCpfCnpj());
    }

    // Like validar-nomes-arquivos, idProcesso is null on the short path; this variant returns the
    // invalid names instead of the valid ones.
    @AcessoPublico
    @PostMapping(value = {"validar-nomes-arquivos-selecionados", "/validar-nomes-arquivos-selecionados/{idProcesso}"})
    public ArquivosComNomesInvalidosVO validarNomesArquivosSelecionados(@PathVariable(value = "idProcesso", required = false) UUID idProcesso, @RequestBody ValidacaoNomesArquivosFormularioVO validacaoNomesArquivosFormularioVO) {
        return new ProcessoControlador(sessaoJwt).validarNomesArquivosSelecionados(idProcesso, validacaoNomesArquivosFormularioVO);
    }

    // Returns the response deadline for external requesters as an Integer, with the parameter
    // controller called with a null argument.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/parametro/prazo-resposta-requerente")
    public Integer buscarPrazoRespostaRequerenteExterno() {
        return new ParametroControlador(sessaoJwt).buscarPrazoTramitacaoRequerenteExterno(null);
    }

    // Opening-time variant of modelo-doc-para-pdf, answered by
    // gerarDocumentoParaAssinaturaNaAbertura with only the posted VO.
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    @PostMapping(value = "/modelo-doc-para-pdf-abertura")
    public ModeloDocumentoParaAssinaturaVO converterModeloDocParaPdfAbertura(@RequestBody ModeloDocumentoParaAssinaturaVO modeloDocumentoVO) {
        return new ProcessoControlador(sessaoJwt).gerarDocumentoParaAssinaturaNaAbertura(modeloDocumentoVO);
    }

    // Public history of replacements of one attachment; acessoExterno is optional and reaches the
    // controller as null when omitted.
    @AcessoPublico
    @GetMapping(value = "/historico-substituicoes/{idProcesso}/{idAnexo}")
    public List<SubstituicaoAnexoHistoricoVO> buscarHistoricoSubstituicoes(@PathVariable("idProcesso") UUID idProcesso, @PathVariable("idAnexo") UUID idAnexo, @RequestParam(required = false) Boolean acessoExterno) {
        return new AnexoControlador(sessaoJwt).buscarHistoricoSubstituicoes(idProcesso, idAnexo, acessoExterno);
    }
}
