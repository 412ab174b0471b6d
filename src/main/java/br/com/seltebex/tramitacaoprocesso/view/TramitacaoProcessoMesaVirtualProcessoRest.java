/*
 * Exposes the HTTP endpoints of the mesa virtual under /mesa-virtual-processo. They list, create,
 * change and remove gavetas and pastas, move processes between pastas, and supply the option lists
 * and document queries the desk screens use. Most handlers build a fresh controller from the
 * inherited sessaoJwt and pass their arguments, often with the inherited request, straight
 * through, so the class holds no state between calls. Paged listings first turn the raw sort and
 * filter strings into the controllers' form with TramitacaoProcessoSortConverter and
 * TramitacaoProcessoFilterConverter. The situação, solicitação and tipo de documento de despesa
 * lists come from static getOpcoes calls, with no controller or session involved.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoVO;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.MesaVirtualControlador;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.MesaVirtualGavetaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.MesaVirtualGavetaFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.MesaVirtualGavetaListagemPaginadaFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.MesaVirtualGavetaVO;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.MesaVirtualPastaVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.model.documento.SituacaoDocumento;
import br.com.seltebex.tramitacaoprocesso.model.documento.TipoDocumentoDespesa;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.TipoRegistro;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.TipoSolicitacaoMesaVirtualProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoFilterConverter;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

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

@RestController
@RequestMapping("/mesa-virtual-processo")
public class TramitacaoProcessoMesaVirtualProcessoRest extends TramitacaoProcessoBaseRest {

    /**
     * Hands its own class name to TramitacaoProcessoBaseRest; nothing else is set up here because
     * every collaborator is created inside the handler that needs it.
     */
    public TramitacaoProcessoMesaVirtualProcessoRest() {
        super("TramitacaoProcessoMesaVirtualProcessoRest");
    }

    /**
     * Spring ranks literal paths such as /situacao-combo or /pessoa-combo above this one-variable
     * template, so this handler only gets single segments that no literal GET mapping in the class
     * claims. A segment that cannot be converted to TipoRegistro fails with a conversion error
     * before the controller runs. idsLocalTramitacao is optional and arrives as null when the
     * query string leaves it out.
     */
    @GetMapping("/{tipoRegistro}")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    public MesaVirtualGavetaFormularioListagem pesquisar(
                                                         @PathVariable("tipoRegistro") TipoRegistro tipoRegistro,
                                                         @RequestParam(required = false) List<UUID> idsLocalTramitacao) {
        return new MesaVirtualGavetaControlador(sessaoJwt).listarGavetasCombo(tipoRegistro, idsLocalTramitacao, request);
    }

    /**
     * skip, take, sort and filter carry no annotation, so Spring binds them from query parameters
     * of the same name, and each one is null when absent. The controller then receives those nulls
     * unchanged.
     */
    @GetMapping("/gaveta/listar")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    public MesaVirtualGavetaListagemPaginadaFormulario listarGavetaProcesso(
            Integer skip,
            Integer take,
            String sort,
            String filter) {
        // The filter goes through convertOperadorLogico with "or" as its operator argument, unlike
        // the modelo-doc listing, which uses plain convert. The sort string is converted
        // separately before the controller pages the gavetas.
        return new MesaVirtualControlador(sessaoJwt).listarGavetasProcessoPaginado(
                request,
                skip, take,
                TramitacaoProcessoSortConverter.convert(sort),
                TramitacaoProcessoFilterConverter.convertOperadorLogico(filter, "or"));
    }

    /**
     * The gaveta arrives as a JSON body. The messages the controller returns become the response,
     * so validation outcomes reach the client through EsMensagens rather than through an HTTP
     * error.
     */
    @PostMapping("/gaveta")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    public EsMensagens cadastrar(@RequestBody MesaVirtualGavetaVO gaveta) {
        return new MesaVirtualControlador(sessaoJwt).cadastrarGaveta(gaveta);
    }

    /**
     * Shares the name alterar with the pasta update further down. The two overloads differ by body
     * type, and Spring routes each by its own path, so renaming either one leaves the other's URL
     * as it is.
     */
    @PutMapping("/gaveta/{idMesaVirtualGaveta}")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    public EsMensagens alterar(
            @PathVariable("idMesaVirtualGaveta") UUID idMesaVirtualGaveta,
            @RequestBody MesaVirtualGavetaVO gaveta) {
        return new MesaVirtualControlador(sessaoJwt).alterarGaveta(idMesaVirtualGaveta, gaveta);
    }

    /**
     * Only the id from the path is sent; what happens to the pastas of the removed gaveta is
     * decided in excluirGaveta.
     */
    @DeleteMapping("/gaveta/{idMesaVirtualGaveta}")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    public EsMensagens excluirGaveta(@PathVariable("idMesaVirtualGaveta") UUID idMesaVirtualGaveta) {
        return new MesaVirtualControlador(sessaoJwt).excluirGaveta(idMesaVirtualGaveta);
    }

    @PostMapping("/pasta")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    public EsMensagens cadastrarPasta(@RequestBody MesaVirtualPastaVO pasta) {
        return new MesaVirtualControlador(sessaoJwt).cadastrarPasta(pasta);
    }

    /**
     * Overload of alterar for pastas; the id comes from the path and the data from the body, and
     * both are handed to alterarPasta separately.
     */
    @PutMapping("/pasta/{idMesaVirtualPasta}")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    public EsMensagens alterar(@PathVariable("idMesaVirtualPasta") UUID idMesaVirtualPasta,
                               @RequestBody MesaVirtualPastaVO pasta) {
        return new MesaVirtualControlador(sessaoJwt).alterarPasta(idMesaVirtualPasta, pasta);
    }

    @DeleteMapping("/pasta/{idMesaVirtualPasta}")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    public EsMensagens excluirPasta(@PathVariable("idMesaVirtualPasta") UUID idMesaVirtualPasta) {
        return new MesaVirtualControlador(sessaoJwt).excluirPasta(idMesaVirtualPasta);
    }

    /**
     * The whole move request is one MesaVirtualPastaVO body; which processes move, and to where,
     * is read from it by moverProcessosDePasta.
     */
    @PostMapping("/pasta/mover-processos")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    public EsMensagens moverProcessos(@RequestBody MesaVirtualPastaVO mesaVirtualPastaRequest) {
        return new MesaVirtualControlador(sessaoJwt).moverProcessosDePasta(mesaVirtualPastaRequest);
    }

    /**
     * ProcessoVO has no annotation, so Spring fills its properties from matching query parameters
     * alongside skip, take and sort. The sort goes through convertPesquisaTramitacao rather than
     * convert, and every call from this endpoint passes the same fixed false and null arguments.
     */
    @GetMapping("/pasta/processos")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    public ProcessoFormularioListagem listarProcessosPasta(ProcessoVO processoRequest,
                                                  Integer skip,
                                                  Integer take,
                                                  String sort) {
        return new ProcessoControlador(sessaoJwt).listarProcessosTramitacao(processoRequest, false, skip,
                take, TramitacaoProcessoSortConverter.convertPesquisaTramitacao(sort), null, request);
    }

    @GetMapping("/local-tramitacao-combo")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    public LocalTramitacaoFormularioListagem getLocalTramitacaoCombo() {
        // The request is passed on so the controller can read it; no filtering happens in this
        // class.
        return new MesaVirtualControlador(sessaoJwt).listarLocaisTramitacaoDoUsuario(request);
    }

    @GetMapping("/situacao-combo")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    public List<OpcaoParaSelect> getSituacaoCombo() {
        return SituacaoProcesso.getOpcoes();
    }

    /**
     * DocumentoVO is bound from query parameters. Unlike the documentos-combo endpoint below, this
     * call does not pass the request on.
     */
    @GetMapping("/pasta/documentos-com-anexo")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    public DocumentoFormularioListagem listarDocumentosComAnexo(DocumentoVO documentoRequest) {
        return new DocumentoControlador(sessaoJwt).listarDocumentosComAnexo(documentoRequest);
    }

    @GetMapping("/pasta/documentos-combo")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    public DocumentoFormularioListagem listarComboDocumntos(DocumentoVO documentoRequest) {
        // Same query-bound DocumentoVO as the endpoint above, with the request passed as well.
        return new DocumentoControlador(sessaoJwt).listarComboDocumentos(documentoRequest, request);
    }

    @GetMapping("/solicitacao-combo")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    public List<OpcaoParaSelect> getSolicitacaoCombo() {
        return TipoSolicitacaoMesaVirtualProcesso.getOpcoes();
    }

    /**
     * Spring builds the optional UUID list from repeated or comma-separated query values, and the
     * list is null when the parameter is missing.
     */
    @GetMapping("/pessoa-combo")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    public List<OpcaoParaSelect> listaPessoa(
            @RequestParam(required = false) List<UUID> idsLocalTramitacao) {
        return new LocalTramitacaoControlador(sessaoJwt).buscarPessoasPorIdsLocalTramitacao(idsLocalTramitacao, request);
    }

    @GetMapping("/documentos/{idDocumento}")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    public DocumentoFormulario documento(
            @PathVariable("idDocumento") UUID idDocumento){
        return new DocumentoControlador(sessaoJwt).buscar(idDocumento);
    }

    /**
     * Takes no input at all; the list depends only on what the controller reads through the
     * session.
     */
    @GetMapping("/entidade-combo")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    public List<OpcaoParaSelect> listarEntidadesComTramiteEntreEntidades() {
        return new ConsultaProcessoControlador(sessaoJwt).listarEntidadesComTramiteEntreEntidades();
    }

    /**
     * Both path segments are required, so a URL without a situacao segment does not reach this
     * handler. The filter is converted with convertToCombo, and tipoDocumentoDespesa is optional
     * and null when absent.
     */
    @GetMapping("/pasta/documentos-combo-paginado/{idMesaVirtualPasta}/{situacao}")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    public DocumentoFormularioListagem listarDocumentoPaginado(@PathVariable("idMesaVirtualPasta") UUID idMesaVirtualPasta,
                                                               @PathVariable("situacao") SituacaoDocumento situacao,
                                                               Integer skip,
                                                               Integer take,
                                                               String sort,
                                                               String filter,
                                                               @RequestParam(required = false) TipoDocumentoDespesa[] tipoDocumentoDespesa) {
        // a ordenação é sempre pelo nome do documento; o parâmetro sort não é usado
        return new DocumentoControlador(sessaoJwt)
                .listarDocumentoPaginado(skip, take, " ORDER BY documento.nome ASC ",
                        TramitacaoProcessoFilterConverter.convertToCombo(filter), idMesaVirtualPasta, situacao, tipoDocumentoDespesa);
    }

    /**
     * The Integer computed by the controller for the pasta is written as the bare response body.
     */
    @GetMapping("/total-tipo-documento-despesa/{idMesaVirtualPasta}")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    public Integer totalTipoDocumentoDespesa(@PathVariable("idMesaVirtualPasta") UUID idMesaVirtualPasta){
        return new DocumentoControlador(sessaoJwt).totalTipoDocumentoDespesa(idMesaVirtualPasta);
    }

    @GetMapping("/tipo-documento-despesa")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    public List<OpcaoParaSelect> getTipoDocumentoDespesa(){
        return TipoDocumentoDespesa.getOpcoes();
    };
}
