/*
 * Carries a document's data between the model layer and callers. Four explicit constructors each
 * copy a different subset of a DocumentoModel or an upload request into flat fields, and two
 * chainable methods add signature and observation details afterwards. The model-based constructors
 * look up the situation's description, split the processing location into an id and a name, and
 * turn a missing inaccessibility flag into false. adicionarAssinantesExternos works on the anexo
 * field, so it can only check something once a constructor or setter has filled that field.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documento;

import br.com.seltebex.tramitacaoprocesso.controller.Assinatura;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.AssinaturaDigitalExternaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.documentocompartilhado.DocumentoCompartilhadoVO;
import br.com.seltebex.tramitacaoprocesso.controller.validador.documentos.ValidadorPdf;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.AssinaturaSistemaExternoDetalheDTO;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.DadosAssinaturaSistemaExternoDTO;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoObservacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.SituacaoDocumento;
import br.com.seltebex.tramitacaoprocesso.model.documento.TipoDocumentoDespesa;
import br.com.seltebex.tramitacaoprocesso.model.documentocompartilhado.TipoAcesso;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
@NoArgsConstructor
public class DocumentoVO {

    /**
     * Used only by adicionarAssinantesExternos, to log a failed verification without stopping the
     * caller.
     */
    private static final Logger log = LoggerFactory.getLogger(DocumentoVO.class);

    private UUID idDocumento;

    private UUID idCliente;

    private Integer codigo;

    private Integer exercicio;

    /**
     * Filled only by the upload constructor, with one entry per uploaded attachment; the
     * single-content field anexo below is the one that signature verification reads.
     */
    private List<String> anexos;

    private String anexo;

    private String nome;

    private String nomeArquivoLocal;

    private String mime;

    private SituacaoDocumento situacao;

    private String nomeSituacao;

    private UUID idMesaVirtualPasta;

    private UUID idLocalTramitacao;

    private String nomeLocalTramitacao;

    private Date dataCriacao;

    private UUID idUsuarioCriador;

    private String nomeUsuarioCriador;

    private Date dataCriacaoInicio;

    private Date dataCriacaoFinal;

    /**
     * Although public, it still gets Lombok accessors, and the upload constructor sets it through
     * setPaginar; as a Boolean it stays null unless something assigns it.
     */
    public Boolean paginar;

    /**
     * The directory constructor sets this only to true, when the model has a virtual-desk folder;
     * in every other case it stays null rather than false.
     */
    public Boolean docMesaVirtual;

    private List<SituacaoDocumento> situacoes;

    private String assinador;

    private String emissor;

    private String anexoOriginal;

    private Timestamp inicioValidade;

    private Timestamp fimValidade;

    private Timestamp dataAssinatura;

    private Timestamp dataVisualizado;

    private String hashAnexoAssinado;
    
    private String hashAnexo;

    private boolean meusDocumentos;

    private boolean meusDocumentosLocal;

    /**
     * The collections start empty so that adicionarObservacoes can append without a null check;
     * setExternos(null) in adicionarAssinantesExternos can still replace externos with null.
     */
    private List<DocumentoAssinanteVO> assinantes = new ArrayList<>();

    private List<AssinaturaSistemaExternoDetalheDTO> externos = new ArrayList<>();

    private List<DocumentoObservacaoVO> observacoes = new ArrayList<>();

    private List<UUID> idsDocumento;

    private boolean compartilhado;

    private boolean compartilhadoComigo;

    private String nomeUsuarioCompartilhador;

    private TipoAcesso tipoAcesso;

    private String tipoAcessoDescricao;

    private Timestamp dataPrazoAcesso;

    List<DocumentoCompartilhadoVO> documentosCompartilhados = new ArrayList<>();

    /**
     * The three model-based constructors never leave this null, but the no-arg and upload
     * constructors do.
     */
    private Boolean inacessivel;

    private DocumentoAssinanteVO assinante;

    private boolean salvarDocumentosSeparadamente;

    private boolean particular;

    private TipoDocumentoDespesa tipoDocumentoDespesa;

    private Boolean pastaIntegrada;

    private String justificativaCancelamento;

    private UUID usuarioCancelamento;

    private Timestamp dataCancelamento;

    private String nomeUsuarioCancelamento;

    private NivelPAdES nivelPAdES;

    /**
     * Copies metadata without reading any attachment content; nomeArquivoLocal and mime are set
     * only here, and docMesaVirtual is never set.
     */
    public DocumentoVO(DocumentoModel documento) {
        this.idDocumento = documento.getIdDocumento();
        this.codigo = documento.getCodigo();
        this.exercicio = documento.getExercicio();
        this.nome = documento.getNome();
        this.nomeArquivoLocal = documento.getNomeArquivo();
        this.mime = documento.getMime();
        this.situacao = documento.getSituacao();
        // A model with a null situation throws NullPointerException here, and the same holds in
        // the other model-based constructors.
        this.nomeSituacao = documento.getSituacao().getDescricao();
        this.dataCriacao = documento.getDataCriacao();
        this.idUsuarioCriador = documento.getIdUsuarioCriador();

        if (documento.getLocalTramitacao() != null) {
            this.idLocalTramitacao = documento.getLocalTramitacao().getIdLocalTramitacao();
            this.nomeLocalTramitacao = documento.getLocalTramitacao().getNome();
        }
        if (documento.getInacessivel() != null) {
            this.inacessivel = documento.getInacessivel();
        } else {
            this.inacessivel = false;
        }
        this.nivelPAdES = documento.getNivelPades();
    }

    /**
     * Attachment content is read only when a directory is given, so passing null builds a
     * metadata-only object with anexo left null.
     */
    public DocumentoVO(DocumentoModel documento, String diretorio) {
        this.idDocumento = documento.getIdDocumento();
        this.codigo = documento.getCodigo();
        this.exercicio = documento.getExercicio();
        this.nome = documento.getNome();
        if (diretorio != null) {
            this.anexo = new String(documento.getAnexo(diretorio));
        }
        this.situacao = documento.getSituacao();
        this.nomeSituacao = documento.getSituacao().getDescricao();
        this.dataCriacao = documento.getDataCriacao();
        this.idUsuarioCriador = documento.getIdUsuarioCriador();

        if (documento.getLocalTramitacao() != null) {
            this.idLocalTramitacao = documento.getLocalTramitacao().getIdLocalTramitacao();
            this.nomeLocalTramitacao = documento.getLocalTramitacao().getNome();
        }
        if (documento.getInacessivel() != null) {
            this.inacessivel = documento.getInacessivel();
        } else {
            this.inacessivel = false;
        }

        if (documento.getMesaVirtualPasta() != null) {
            this.docMesaVirtual = true;
        }

        this.nivelPAdES = documento.getNivelPades();
    }

    /**
     * Unlike the directory constructor, this one always reads both the current and the original
     * attachment, so the directory is required.
     */
    public DocumentoVO(DocumentoModel documento, DocumentoAssinaturaModel assinatura, String diretorio) {
        this.idDocumento = documento.getIdDocumento();
        this.codigo = documento.getCodigo();
        this.exercicio = documento.getExercicio();
        this.nome = documento.getNome();
        this.anexo = new String(documento.getAnexo(diretorio));
        this.anexoOriginal = new String(documento.getAnexoOriginal(diretorio));
        this.situacao = documento.getSituacao();
        this.nomeSituacao = documento.getSituacao().getDescricao();
        this.dataCriacao = documento.getDataCriacao();
        this.idUsuarioCriador = documento.getIdUsuarioCriador();

        if (documento.getLocalTramitacao() != null) {
            this.idLocalTramitacao = documento.getLocalTramitacao().getIdLocalTramitacao();
            this.nomeLocalTramitacao = documento.getLocalTramitacao().getNome();
        }
        // Without a signature record, the signer, issuer, validity, date and both hash fields all
        // stay null.
        if (assinatura != null) {
            this.assinador = assinatura.getAssinante();
            this.emissor = assinatura.getEmissor();
            this.inicioValidade = assinatura.getInicioValidade();
            this.fimValidade = assinatura.getFimValidade();
            // The signing date is taken from the signature record's update date.
            this.dataAssinatura = assinatura.getDataAtualizacao();

            //atualizando o HASH
            this.hashAnexoAssinado = assinatura.getHashAnexoAssinado();
            // A name-based UUID, which is built from an MD5 digest, of the original attachment's
            // getBytes() result; the same content always gives the same string, so it can be
            // compared with hashAnexoAssinado or with a later computation.
            this.hashAnexo = UUID.nameUUIDFromBytes(documento.getAnexoOriginal(diretorio).getBytes()).toString();
        }

        if (documento.getInacessivel() != null) {
            this.inacessivel = documento.getInacessivel();
        } else {
            this.inacessivel = false;
        }

        this.nivelPAdES = documento.getNivelPades();
    }

    /**
     * Copies only the upload fields. Situation, dates and inacessivel stay null, and Stream.toList
     * gives anexos an unmodifiable list.
     */
    public DocumentoVO(DocumentoUploadVO documentoUploadVO) {
        this.setAnexos(documentoUploadVO.getAnexos().stream().map(AnexoUploadVO::getAnexo).toList());
        this.setIdLocalTramitacao(documentoUploadVO.getIdLocalTramitacao());
        this.setIdMesaVirtualPasta(documentoUploadVO.getIdMesaVirtualPasta());
        this.setNome(documentoUploadVO.getNome());
        this.setPaginar(documentoUploadVO.isPaginar());
    }

    /**
     * Verifica as assinaturas externas do anexo e as adiciona ao documento.
     *
     * Se a verificação falhar, a falha é registrada em log e o documento
     * segue disponível sem essa informação.
     *
     * @return DocumentoVO
     */
    public DocumentoVO adicionarAssinantesExternos() {
        // The anexo is passed through Assinatura.removerMimeV before verification. An empty
        // Optional result sets externos to null rather than to the empty list it started with.
        try {
            List<AssinaturaSistemaExternoDetalheDTO> assinantesSistemasExternos =
                    new AssinaturaDigitalExternaControlador(new ValidadorPdf())
                            .verificarAssinaturas(Assinatura.removerMimeV(getAnexo()))
                            .map(DadosAssinaturaSistemaExternoDTO::getSignatures)
                            .orElse(null);
            setExternos(assinantesSistemasExternos);
        } catch (RuntimeException e) {
            // Non-blocking: a falha de verificação de assinatura externa não impede o download do documento.
            log.warn("Nao foi possivel verificar assinaturas externas do documento {}; o documento segue disponivel sem essa informacao.",
                    getIdDocumento(), e);
            // After a failure, callers see null externos, the same as when no signature data was
            // found.
            setExternos(null);
        }

        // Returning this lets callers chain this call directly after a constructor.
        return this;
    }

    /**
     * The list must not be null. Each call appends, so calling twice with the same observations
     * adds them twice.
     */
    public DocumentoVO adicionarObservacoes(List<DocumentoObservacaoModel> documentoObservacaoList) {
        documentoObservacaoList.stream().forEach(o -> {
            DocumentoObservacaoVO obs = new DocumentoObservacaoVO(o);
            // A new ContaControlador is created for each observation to look up the name of the
            // user who created it.
            String nomeUsuarioComentario = new ContaControlador().obterNomeUsuario(o.getIdUsuarioCriador());
            obs.setNomeUsuarioCriador(nomeUsuarioComentario);
            observacoes.add(obs);
        });

        return this;
    }
}
