/*
 * Exposes the virtual desk over HTTP under /mesa-virtual: drawers, folders, documents, signer
 * groups, sharing, signer emails, qualified signatures and a few public consultation routes. Every
 * handler binds path, query or body data, hands it to a controller and returns that controller's
 * result unchanged. Most handlers build a fresh controller per call from the inherited sessaoJwt
 * and request fields, while the upload, sharing, document-validator and qualified-signature
 * controllers are injected once through the constructor and reused. Public handlers that create a
 * controller pass null instead of sessaoJwt, and several of them take the client from an idCliente
 * path segment.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.AssinanteVO;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.AssinaturaQualificadaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoAssinanteEmailVO;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoAssinanteVO;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoAssinaturaLoteVO;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoObservacaoVO;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoUploadControlador;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoUploadVO;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoVO;
import br.com.seltebex.tramitacaoprocesso.controller.grupoassinante.GrupoAssinanteControlador;
import br.com.seltebex.tramitacaoprocesso.controller.grupoassinante.GrupoAssinanteListagem;
import br.com.seltebex.tramitacaoprocesso.controller.grupoassinante.GrupoAssinanteVO;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.CompartilhamentoVO;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.MesaVirtualCompartilhamentoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.MesaVirtualControlador;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.MesaVirtualGavetaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.MesaVirtualGavetaFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.MesaVirtualGavetaListagemPaginadaFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.MesaVirtualGavetaVO;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.MesaVirtualPastaFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.MesaVirtualPastaVO;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.editordoc.MesaVirtualEditorDocControlador;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.editordoc.TrocarAnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.parametro.ParametroControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaAssinanteFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.ParamsPaginacaoVO;
import br.com.seltebex.tramitacaoprocesso.controller.validador.documentos.ValidadorDeDocumentosService;
import br.com.seltebex.tramitacaoprocesso.controller.webplano.sessao.SessaoWebPlanoFormulario;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.FinalizarAssinaturaRequestDTO;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.PrepararAssinaturaResponseDTO;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.SituacaoDocumento;
import br.com.seltebex.tramitacaoprocesso.model.documentocompartilhado.TipoAcesso;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.TipoRegistro;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoFilterConverter;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.Valid;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping({"/mesa-virtual"})
public class TramitacaoProcessoMesaVirtualRest extends TramitacaoProcessoBaseRest {

  // Not used directly here; it is forwarded as an argument to the sharing, sharing-cancel and bulk
  // download controller calls.
  private final SimpMessagingTemplate simpMessagingTemplate;
  // Unlike the controllers built with new inside each handler, these four collaborators are
  // supplied once at construction and held for this object's lifetime, so they receive no
  // sessaoJwt from this class.
  private final DocumentoUploadControlador documentoUploadControlador;
  private final MesaVirtualCompartilhamentoControlador mesaVirtualCompartilhamentoControlador;
  private final ValidadorDeDocumentosService validadorDeDocumentos;
  private final AssinaturaQualificadaControlador assinaturaQualificadaControlador;

  // Spring fills every parameter from its context; with a single constructor no @Autowired
  // annotation is needed.
  public TramitacaoProcessoMesaVirtualRest(
      SimpMessagingTemplate simpMessagingTemplate,
      DocumentoUploadControlador documentoUploadControlador,
      MesaVirtualCompartilhamentoControlador mesaVirtualCompartilhamentoControlador,
      ValidadorDeDocumentosService validadorDeDocumentos,
      AssinaturaQualificadaControlador assinaturaQualificadaControlador) {
    // Hands the base class the string "TramitacaoProcessoMesaVirtualRest" as its identifier.
    super(TramitacaoProcessoMesaVirtualRest.class.getSimpleName());
    this.simpMessagingTemplate = simpMessagingTemplate;
    this.documentoUploadControlador = documentoUploadControlador;
    this.mesaVirtualCompartilhamentoControlador = mesaVirtualCompartilhamentoControlador;
    this.validadorDeDocumentos = validadorDeDocumentos;
    this.assinaturaQualificadaControlador = assinaturaQualificadaControlador;
  }

  // MESA VIRTUAL GAVETA

  @GetMapping({"/{tipoRegistro}"})
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public MesaVirtualGavetaFormularioListagem pesquisar(
      @PathVariable TipoRegistro tipoRegistro,
      @RequestParam(required = false) List<UUID> idsLocalTramitacao) {
    // Spring converts the path segment to a TipoRegistro constant by name, and an unknown name
    // fails conversion. Literal single-segment GET paths in this class, such as /historico or
    // /pessoas, outrank this pattern, so they never land here; any other single-segment GET does
    // and must parse as a TipoRegistro. Without the query parameter, idsLocalTramitacao arrives as
    // null.
    return new MesaVirtualGavetaControlador(sessaoJwt).listarGavetasCombo(tipoRegistro,idsLocalTramitacao,request);
  }
  
  // skip, take, sort and filter carry no annotation, so Spring binds them as optional query
  // parameters: ?skip=20&take=10 gives skip 20 and take 10 and leaves sort and filter null.
  @GetMapping("/gaveta/listar")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public MesaVirtualGavetaListagemPaginadaFormulario listar(
          @RequestParam(required = false) List<UUID> idsLocalTramitacao, 
          Integer skip, Integer take, String sort, String filter) {
      
    MesaVirtualControlador controller = new MesaVirtualControlador(sessaoJwt);
    // Both raw strings go through the converters before reaching the controller, and the filter is
    // converted with the logical operator "or" passed explicitly.
    return controller.listarGavetasDocumentoPaginado(idsLocalTramitacao, request, skip, take, 
            TramitacaoProcessoSortConverter.convert(sort),
            TramitacaoProcessoFilterConverter.convertOperadorLogico(filter, "or"));
  }
  
  // ParamsPaginacaoVO has no annotation, so Spring builds it from matching query parameters before
  // the handler runs.
  @GetMapping("/gaveta/listar-gavetas-particulares")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public MesaVirtualGavetaListagemPaginadaFormulario listarParticulares(
          ParamsPaginacaoVO paramsPaginacaoVO) {
    MesaVirtualGavetaControlador controller = new MesaVirtualGavetaControlador(sessaoJwt);
    // The value object's sort is converted first and then its filter with the Or variant, in the
    // order the calls are chained; the result of that chain is what the controller receives.
    return controller.listarGavetasDocumentosParticularesPaginado(request, paramsPaginacaoVO.comSortConverter().comFilterConverterOr());
  }
  
  // Same binding and conversion chain as the paginated private listing above, but the controller
  // returns a combo listing form instead of a paginated one.
  @GetMapping("/gaveta/listar-combo-particulares")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public MesaVirtualGavetaFormularioListagem listarComboParticulares(
          ParamsPaginacaoVO paramsPaginacaoVO) {
    MesaVirtualGavetaControlador controller = new MesaVirtualGavetaControlador(sessaoJwt);
    return controller.listarGavetasDocumentosParticularesCombo(request, paramsPaginacaoVO.comSortConverter().comFilterConverterOr());
  }
  
  @GetMapping("/gaveta/listar-gavetas-locais")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public MesaVirtualGavetaListagemPaginadaFormulario listarGavetasDosLocais(
      @RequestParam(required = false) List<UUID> idsLocalTramitacao, ParamsPaginacaoVO paramsPaginacaoVO) {
    // Combines the optional list of locations with the converted paging parameters; a request
    // without idsLocalTramitacao passes null through unchanged.
    MesaVirtualGavetaControlador controller = new MesaVirtualGavetaControlador(sessaoJwt);
    return controller.listarGavetasDocumentosDoLocalPaginado(idsLocalTramitacao, request, paramsPaginacaoVO.comSortConverter().comFilterConverterOr());
  }
  
  // The JSON body is deserialized into MesaVirtualGavetaVO; the id of an existing drawer is only
  // taken from the path in the update and delete handlers below.
  @PostMapping({"/gaveta"})
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  public EsMensagens cadastrar(@RequestBody MesaVirtualGavetaVO gaveta) {
    return new MesaVirtualControlador(sessaoJwt).cadastrarGaveta(gaveta);
  }
  
  // Overloads alterar with the folder update further down; the two differ by body type and are
  // reached through separate paths.
  @PutMapping({"/gaveta/{idMesaVirtualGaveta}"})
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  public EsMensagens alterar(
      @PathVariable UUID idMesaVirtualGaveta, 
      @RequestBody MesaVirtualGavetaVO gaveta) {
    return new MesaVirtualControlador(sessaoJwt).alterarGaveta(idMesaVirtualGaveta, gaveta);
  }

  @DeleteMapping({"/gaveta/{idMesaVirtualGaveta}"})
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  public EsMensagens excluirGaveta(@PathVariable UUID idMesaVirtualGaveta) {
    return new MesaVirtualControlador(sessaoJwt).excluirGaveta(idMesaVirtualGaveta);
  }
  
  // MESA VIRTUAL PASTA
  
  @PostMapping({"/pasta"})
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  public EsMensagens cadastrarPasta(@RequestBody MesaVirtualPastaVO pasta) {
    return new MesaVirtualControlador(sessaoJwt).cadastrarPasta(pasta);
  }
  
  // Second alterar overload, for folders; the folder id comes from the path and the new data from
  // the body.
  @PutMapping({"/pasta/{idMesaVirtualPasta}"})
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  public EsMensagens alterar(
      @PathVariable UUID idMesaVirtualPasta, 
      @RequestBody MesaVirtualPastaVO pasta) {
    return new MesaVirtualControlador(sessaoJwt).alterarPasta(idMesaVirtualPasta, pasta);
  }
  
  @DeleteMapping({"/pasta/{idMesaVirtualPasta}"})
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  public EsMensagens excluirPasta(@PathVariable UUID idMesaVirtualPasta) {
    return new MesaVirtualControlador(sessaoJwt).excluirPasta(idMesaVirtualPasta);
  }
  
  // Reuses MesaVirtualPastaVO as the request body for moving documents rather than a dedicated
  // type.
  @PostMapping({"/pasta/mover-documentos"})
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  public EsMensagens moverDocumentos(@RequestBody MesaVirtualPastaVO mesaVirtualPastaRequest) {
    return new MesaVirtualControlador(sessaoJwt).moverDocumentosDePasta(mesaVirtualPastaRequest);
  }
  
  @GetMapping({"/pasta/documentos"})
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public DocumentoFormularioListagem listarDocumentosPasta(DocumentoVO documentoRequest,  
          ParamsPaginacaoVO paramsPaginacaoVO) {
    // Unlike the drawer listings, this chains comFilterConverter() instead of
    // comFilterConverterOr(); DocumentoVO is bound from query parameters as well.
    return new DocumentoControlador(sessaoJwt).listarDocumentosPorPasta(documentoRequest, paramsPaginacaoVO.comSortConverter().comFilterConverter());              
  }
  
  @GetMapping({"/historico"})
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public DocumentoFormularioListagem listarHistorico(DocumentoVO documentoRequest,
          Integer skip, Integer take, String sort) {
    // Only sort is converted here; this endpoint takes no filter parameter, and skip and take stay
    // null when omitted.
    return new DocumentoControlador(sessaoJwt).listarHistoricoDocumentos(documentoRequest, 
            skip, take, TramitacaoProcessoSortConverter.convert(sort));              
  }
  
  // COMBOS
  
  @GetMapping("/local-tramitacao-combo")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public LocalTramitacaoFormularioListagem getLocalTramitacaoCombo() {
    // Passes the current request so the controller can work out the user's locations from it.
    return new MesaVirtualControlador(sessaoJwt).listarLocaisTramitacaoDoUsuario(request);
  }
  
  @GetMapping("/pasta-combo/{idMesaVirtualGaveta}")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public MesaVirtualPastaFormularioListagem getPastaCombo(
          @PathVariable UUID idMesaVirtualGaveta) {
    return new MesaVirtualControlador(sessaoJwt).listarPastaPorIdGaveta(idMesaVirtualGaveta);
  }
  
  @GetMapping("/situacao-combo")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public List<OpcaoParaSelect> getSituacaoCombo() {
      // Answered from the enum alone, with no controller or session involved.
      return SituacaoDocumento.getOpcoes();
  }
  
  @PostMapping("/documentos")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  public EsMensagens cadastrarDocumento(@RequestBody DocumentoVO documento) {
      return new DocumentoControlador(sessaoJwt).cadastrar(documento); 
  }
   
  @GetMapping("/documentos/recebidos")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public DocumentoFormularioListagem listarDocumntosRecebidos(
          Integer skip, 
          Integer take, 
          String sort, 
          String filter) {
      
    // Here the filter goes through convert(filter), without the explicit "or" operator used by the
    // drawer listing, and the request is passed last.
    return new DocumentoControlador(sessaoJwt).listarDocumentosRecebidos(skip, take, TramitacaoProcessoSortConverter.convert(sort), TramitacaoProcessoFilterConverter.convert(filter), request);
           
  }
  
  @GetMapping("/documentos/{idDocumento}")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public DocumentoFormulario documento(
          @PathVariable UUID idDocumento) {
    // The literal /documentos/recebidos outranks this pattern, so "recebidos" is never parsed as a
    // UUID; any other non-UUID segment fails conversion.
    return new DocumentoControlador(sessaoJwt).buscar(idDocumento);
  }
  
  @GetMapping("/documentos/{idDocumento}/assinantes-externos")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public List<AssinanteVO> assinantesExternosDocumento(
          @PathVariable UUID idDocumento) {
    return new DocumentoControlador(sessaoJwt).listarAssinantesExternos(idDocumento);
  }
  
  @GetMapping("/documentos/remover-assinantes-duplicados/{idDocumento}")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public void removerAssinantesRepetidos(
          @PathVariable UUID idDocumento) {
    // Returns void without a response parameter, so Spring answers with an empty body once the
    // controller call completes.
    new DocumentoControlador(sessaoJwt).removerAssinantesDuplicados(idDocumento);
  }
  
  @PostMapping("/documentos/vincular-assinantes")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  public EsMensagens vincularPessoasDocumento(
          @RequestBody DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest) {
    // Linking and unlinking signers take the same batch value object, DocumentoAssinaturaLoteVO,
    // used by signing, archiving, concluding, deleting and cancelling below.
    return new DocumentoControlador(sessaoJwt).vincularAssinantesDocumento(documentoAssinaturaLoteRequest);
  }
  
  @PostMapping("/documentos/desvincular-assinantes")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  public EsMensagens desvincularPessoasDocumento(
          @RequestBody DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest) {
    return new DocumentoControlador(sessaoJwt).desvincularAssinantesDocumento(documentoAssinaturaLoteRequest);
  }
  
  @PostMapping("/documentos/assinar")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  public EsMensagens assinar(
          @RequestBody DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest) {
      // Signing for a logged-in user; the public variant under /consultar-documento builds its
      // controller with null and adds client and signature ids from the path.
      return new DocumentoControlador(sessaoJwt).assinar(documentoAssinaturaLoteRequest);
  }
  
  @PostMapping("/documentos/arquivar")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  public EsMensagens arquivar(
          @RequestBody DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest) {
      // Archiving and concluding share alterarSituacao and differ only in the target constant,
      // ARQUIVADO here and CONCLUIDO in the next handler.
      return new DocumentoControlador(sessaoJwt).alterarSituacao(documentoAssinaturaLoteRequest, SituacaoDocumento.ARQUIVADO);
  }
  
  @PostMapping("/documentos/concluir")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  public EsMensagens concluir(
          @RequestBody DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest) {
      return new DocumentoControlador(sessaoJwt).alterarSituacao(documentoAssinaturaLoteRequest, SituacaoDocumento.CONCLUIDO);
  }
  
  @PostMapping({"/documentos/observacao"})
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  public EsMensagens incluirObservacao(
          @RequestBody DocumentoObservacaoVO documentoObservacaoRequest) {
      return new DocumentoControlador(sessaoJwt).incluirObservacao(documentoObservacaoRequest);
  }
  
  @GetMapping("/grupo-assinante")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public GrupoAssinanteListagem listarGrupos() {
      return new GrupoAssinanteControlador(sessaoJwt).listarGrupos();
  } 
   
  @PostMapping({"/grupo-assinante"})
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  public EsMensagens cadastrarGrupo(@RequestBody GrupoAssinanteVO grupo) {
    return new GrupoAssinanteControlador(sessaoJwt).cadastrar(grupo);
  }
  
  // Updates an existing group through POST rather than PUT, with a lower permission level than
  // creation and deletion. The HttpServletRequest parameter shadows the inherited request field,
  // so request inside this method refers to the parameter.
  @PostMapping({"/grupo-assinante/{id}"})
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
  public EsMensagens atualizarGrupo(
          @PathVariable("id") UUID idGrupoAssinante, 
          @RequestBody GrupoAssinanteVO grupoRequest,
          HttpServletRequest request) {
      
    return new GrupoAssinanteControlador(sessaoJwt).atualizar(idGrupoAssinante, grupoRequest, request);
  }
  
  @DeleteMapping("/grupo-assinante/{id}")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  public EsMensagens excluirGrupo( 
          @PathVariable("id") UUID idGrupoAssinante,
          HttpServletRequest request) {
      
    // As in the update handler, the declared request parameter shadows the inherited field.
    return new GrupoAssinanteControlador(sessaoJwt).excluirGrupo(idGrupoAssinante, request);
  }
   
  @GetMapping("/pessoas")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public PessoaFormularioListagem pessoas() {
    return new PessoaControlador(sessaoJwt).listarPessoasComPermissaoParaTramitar();
  }
  
  @PostMapping("/documentos/excluir")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  public EsMensagens excluir(
          @RequestBody DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest,
          HttpServletRequest request) {
    // The local request parameter shadows the inherited field and is passed on to the controller
    // along with the batch.
    return new DocumentoControlador(sessaoJwt).excluir(documentoAssinaturaLoteRequest, request);
  }

  @GetMapping("/gaveta-compartilhada/listar")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public MesaVirtualGavetaListagemPaginadaFormulario listarGavetasCompartilhadas(
      @RequestParam boolean compartilhadoComigo, 
      @RequestParam boolean particular, 
              ParamsPaginacaoVO paramsPaginacaoVO) {
    // Both booleans are required query parameters, so a call missing either one is rejected before
    // the handler runs; "true" and "false" are parsed to the primitives.
    return new MesaVirtualControlador(sessaoJwt)
            .listarGavetasCompartilhadasPaginado(compartilhadoComigo, particular, 
                    request, paramsPaginacaoVO.comSortConverter().comFilterConverterOr());
  }
  
  @GetMapping("/pessoa-combo")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public List<OpcaoParaSelect> listaPessoaPorLocais(
      @RequestParam(required = false) List<UUID> idsLocalTramitacao) {
    // An absent idsLocalTramitacao reaches the controller as null.
    return new PessoaControlador(sessaoJwt).listarPessoasTramitacaoPorIdsLocalTramitacao(idsLocalTramitacao);
  }
  
  @PostMapping("/compartilhar")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  public EsMensagens compartilharMult(@Valid @RequestBody CompartilhamentoVO compartilhamento) {
    // Uses the injected sharing controller, which receives no sessaoJwt from here, together with
    // the messaging template.
    return this.mesaVirtualCompartilhamentoControlador.compartilhar(compartilhamento, this.simpMessagingTemplate);
  }
  
  @PostMapping("/cancelar-compartilhamento")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  public EsMensagens cancelarCompartilhamento(@RequestBody CompartilhamentoVO compartilhamento) {
    // Cancelling goes through a per-call MesaVirtualControlador built from the session, not
    // through the injected sharing controller, and its body is not validated.
    return new MesaVirtualControlador(sessaoJwt).cancelarCompartilhamento(compartilhamento, simpMessagingTemplate);
  }
  
  @GetMapping("/tipo-acesso-combo")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public List<OpcaoParaSelect> getTipoAcessoCombo() {
      // Static options from the TipoAcesso enum, with no controller or session involved.
      return TipoAcesso.getOpcoes();
  }
  
  @GetMapping("/pasta/documentos-combo")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public DocumentoFormularioListagem listarComboDocumntos(DocumentoVO documentoRequest) {
    return new DocumentoControlador(sessaoJwt).listarComboDocumentos(documentoRequest, request);
  }
  
  @PostMapping("/documentos/rejeitar-assinatura")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  public EsMensagens rejeitarAssinatura(
          @RequestBody DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest) {
    // The logged-in path passes null for both the client id and the signature id; the public
    // variant below passes both from its path instead.
    return new DocumentoControlador(sessaoJwt).rejeitarAssinatura(null, null, documentoAssinaturaLoteRequest);
  }
          
  @GetMapping("/buscar-artigo-decreto-vigente")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public ArtigoDecretoAssinaturaModel buscarArtigoDecretoAssinaturaVigente() {
    // The logged-in path passes null as the client id, while the public variant passes the
    // idCliente from its path.
    return new ParametroControlador(sessaoJwt).buscarArtigoDecretoAssinaturaVigente(null);
  }

  @PostMapping("/documentos/baixar")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  public void compactarAnexos(
          @RequestBody DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest,
          HttpServletResponse response) {
      // Returns void and hands the raw HttpServletResponse and the messaging template to the
      // controller, which produces the output itself rather than through a return value.
      new DocumentoControlador(sessaoJwt).compactarBase64Documentos(documentoAssinaturaLoteRequest, simpMessagingTemplate, response);
  }
  
  @PostMapping("/substituir-documento")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
  public EsMensagens substituirDocumentoInacessivel(
          @RequestBody TrocarAnexoVO anexo) {
    return new MesaVirtualEditorDocControlador(sessaoJwt).substituirDocumentoInacessivel(anexo);
  }
  
  @PostMapping("/assinantes")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public PessoaAssinanteFormulario buscarPessoasAssinantes(@RequestBody List<Integer> codigos) {
    return new PessoaControlador(sessaoJwt).buscarPessoasAssinantesComEmail(codigos);
  }
  
  @PostMapping("/enviar-email-assinatura")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public EsMensagens encaminharEmailParaAssinantes(
          @RequestBody DocumentoAssinanteEmailVO documentoAssinanteEmailVO) {
    // Passes the current request along with the email value object so the controller can use
    // request data when sending.
    return new MesaVirtualEditorDocControlador(sessaoJwt).encaminharEmailParaAssinantes(documentoAssinanteEmailVO, request);
  }

  @PutMapping("/atualizar-reenviar-email-assinante")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
  public EsMensagens atualizarEReenviarEmailAssinante(
          @RequestBody DocumentoAssinanteVO documentoAssinanteVO) {
      return new MesaVirtualEditorDocControlador(sessaoJwt).atualizarEReenviarEmailAssinante(documentoAssinanteVO, request);
  }

  @PutMapping("/reenviar-email-assinante")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
  public EsMensagens reenviarEmailAssinante(
          @RequestBody DocumentoAssinanteVO documentoAssinanteVO) {
      // Differs from the previous handler only in the controller method called; both take the same
      // DocumentoAssinanteVO body and request.
      return new MesaVirtualEditorDocControlador(sessaoJwt).reenviarEmailAssinante(documentoAssinanteVO, request);
  }
  
  @GetMapping("/documentos/validar-acesso-via-link/{idDocumento}")
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public EsMensagens validarAcessoAoDocumentoViaLink(@PathVariable UUID idDocumento) {
    // The result comes back as messages rather than a boolean, so the controller reports access
    // through EsMensagens.
    return new MesaVirtualEditorDocControlador(sessaoJwt).validarAcessoAoDocumentoViaLink(idDocumento);
  }
  
  @GetMapping("/consultar-documento/{idCliente}/{idDocumentoAssinatura}")
  @AcessoPublico
  public DocumentoFormulario buscarDocumentoEmConsultaExterna(
          @PathVariable UUID idCliente, 
          @PathVariable UUID idDocumentoAssinatura) {
    // Public lookup: the controller is built with null instead of sessaoJwt, and the document is
    // located by the client and signature ids from the path.
    return new DocumentoControlador(null).buscarDocumentoEmConsultaExterna(idCliente, idDocumentoAssinatura);
  }
  
  @PostMapping("/consultar-documento/assinar/{idCliente}/{idDocumentoAssinatura}")
  @AcessoPublico
  public EsMensagens assinarDocumentoEmConsultaExterna(
          @PathVariable UUID idCliente, 
          @PathVariable UUID idDocumentoAssinatura,
          @RequestBody DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest) {
    // Public counterpart of the logged-in signing handler, combining the two path ids with the
    // same batch body type.
    return new DocumentoControlador(null).assinarDocumentoEmConsultaExterna(idCliente, idDocumentoAssinatura, documentoAssinaturaLoteRequest);
  }
  
  @GetMapping("/consultar-documento/buscar-artigo-decreto-vigente/{idCliente}")
  @AcessoPublico
  public ArtigoDecretoAssinaturaModel buscarArtigoDecretoAssinaturaVigenteConsultaExterna(@PathVariable UUID idCliente) {
    return new ParametroControlador(null).buscarArtigoDecretoAssinaturaVigente(idCliente);
  }
  
  @PostMapping("/consultar-documento/rejeitar-assinatura/{idCliente}/{idDocumentoAssinatura}")
  @AcessoPublico
  public EsMensagens rejeitarAssinaturaConsultaExterna(
          @PathVariable UUID idCliente,
          @PathVariable UUID idDocumentoAssinatura,
          @RequestBody DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest) {
    // Same controller method as the logged-in rejection, but here the two path ids are passed
    // instead of nulls.
    return new DocumentoControlador(null).rejeitarAssinatura(idCliente, idDocumentoAssinatura, documentoAssinaturaLoteRequest);
  }

  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  @PostMapping("/upload-documentos")
  public EsMensagens uploadDocumento(@RequestBody DocumentoUploadVO documento) {
    // Delegates to the injected upload controller; no session token is passed from this class.
    return documentoUploadControlador.upload(documento);
  }

  @PostMapping("/validador/documento")
  @AcessoPublico
  public CompletableFuture<Boolean> validarDocumento(MultipartFile arquivo) {
      return validadorDeDocumentos.validarDocumento(arquivo);
  }

  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  @PostMapping("/sessao-web-plano")
  public SessaoWebPlanoFormulario sessaoWepPlano(@RequestBody SessaoWebPlanoFormulario formulario) {
    // The same SessaoWebPlanoFormulario type serves as request and response body.
    return new MesaVirtualControlador(sessaoJwt).gerarSessaoWebPlano(formulario);
  }
  
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  @DeleteMapping("/sessao-web-plano/{idToken}")
  public EsMensagens sessaoWepPlano(@PathVariable String idToken) {
    // Overloads sessaoWepPlano with the creation handler; here the token from the path is wrapped
    // in a new SessaoWebPlanoFormulario so both calls share one type.
    return new MesaVirtualControlador(sessaoJwt).encerrarSessaoWebPlano(new SessaoWebPlanoFormulario(idToken));
  }

  @AcessoPublico
  @GetMapping("/assinaturas-pendentes/{idNoSca}/{cpf}")
  public Integer totalAssinaturasPendentesPessoaPorCpfEIdNoSca(
      @PathVariable Integer idNoSca, @PathVariable String cpf) {
    // Public count: the controller is built with null and receives idNoSca and cpf straight from
    // the path, for example /assinaturas-pendentes/7/{cpf} gives idNoSca 7.
    return new MesaVirtualControlador(null).totalDocumentosPendentesParaAssinatura(idNoSca, cpf);
  }

  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  @PostMapping("/documentos/cancelar")
  public EsMensagens cancelarDocumento(
      @RequestBody DocumentoAssinaturaLoteVO documentoAssinaturaLoteRequest,
      HttpServletRequest request) {
    // The declared request parameter shadows the inherited field and is what the controller
    // receives.
    return new DocumentoControlador(sessaoJwt).cancelarDocumento(documentoAssinaturaLoteRequest, request);
  }

  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  @PostMapping("/documentos/preparar-assinatura-qualificada")
  public List<PrepararAssinaturaResponseDTO> prepararParaAssinaturaQualificada(
      @RequestBody DocumentoAssinaturaLoteVO request) {
    // First of two calls for a qualified signature: gravarDados stores data for the batch and
    // returns the preparation DTOs that the finalize endpoint's items are built from.
    return assinaturaQualificadaControlador.gravarDados(request);
  }

  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  @PostMapping("/documentos/finalizar-assinatura-qualificada")
  public EsMensagens finalizarAssinaturaQualificada(
      @RequestBody List<FinalizarAssinaturaRequestDTO> itens) {
    // Second call of the qualified signature flow, taking the list of finalize items for the data
    // stored by the preparation call.
    return assinaturaQualificadaControlador.finalizar(itens);
  }

  @AcessoPublico
  @PostMapping("/consultar-documento/preparar-assinatura-qualificada/{idCliente}/{idDocumentoAssinatura}")
  public List<PrepararAssinaturaResponseDTO> prepararAssinaturaQualificadaExterna(
      @PathVariable UUID idCliente,
      @PathVariable UUID idDocumentoAssinatura,
      @RequestBody DocumentoAssinaturaLoteVO request) {
    // Public counterpart of the preparation call, adding the client and signature ids from the
    // path; again the body is named request and shadows the inherited field.
    return assinaturaQualificadaControlador.gravarDadosExterno(idCliente, idDocumentoAssinatura, request);
  }

  @AcessoPublico
  @PostMapping("/consultar-documento/finalizar-assinatura-qualificada/{idCliente}")
  public EsMensagens finalizarAssinaturaQualificadaExterna(
      @PathVariable UUID idCliente,
      @RequestBody List<FinalizarAssinaturaRequestDTO> itens) {
    // Public counterpart of finalizing, scoped by the client id from the path; only idCliente is
    // taken, since each item in the body is passed through as given.
    return assinaturaQualificadaControlador.finalizarExterno(idCliente, itens);
  }
}
