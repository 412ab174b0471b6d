/*
 * Carries document data between the integration layer and the document model, with Lombok
 * supplying accessors, equality, toString and the empty constructor. Three constructors copy from
 * a DocumentoModel at growing depth. The first takes metadata plus file name and MIME type. The
 * second reads the attachment content from a given directory instead. The third also reads the
 * original attachment and, when a signature is given, copies its signer, issuer, validity window
 * and hashes. Fields such as the creation date range, situacoes, paginar and the meusDocumentos
 * flags are never set by these constructors, so they are filled only through setters.
 */
package br.com.seltebex.tramitacaoprocesso.controller.integracao.documento;

import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoObservacaoVO;
import br.com.seltebex.tramitacaoprocesso.controller.documentocompartilhado.DocumentoCompartilhadoVO;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.SituacaoDocumento;
import br.com.seltebex.tramitacaoprocesso.model.documento.TipoDocumentoDespesa;
import br.com.seltebex.tramitacaoprocesso.model.documentocompartilhado.TipoAcesso;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@Data
@NoArgsConstructor
public class DocumentoVO {

    private UUID idDocumento;
    private UUID idCliente;
    private Integer codigo;
    private Integer exercicio;
    private String documento;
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
    public Boolean paginar;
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
     * Field initializers run before every constructor body, so this list, observacoes and
     * documentosCompartilhados start empty rather than null. They become null only if a setter is
     * called with null.
     */
    private List<DocumentoAssinanteVO> assinantes = new ArrayList<>();
    private List<DocumentoObservacaoVO> observacoes = new ArrayList<>();
    private List<UUID> idsDocumento;
    private boolean compartilhado;

    private boolean compartilhadoComigo;

    private String nomeUsuarioCompartilhador;
    private TipoAcesso tipoAcesso;
    private String tipoAcessoDescricao;
    private Timestamp dataPrazoAcesso;
    List<DocumentoCompartilhadoVO> documentosCompartilhados = new ArrayList<>();
    private String observacao;
    private Integer idOperador;
    private byte[] arquivo;
    private String origem;
    private UUID idProcesso;
    private String cpfOperador;
    private String arquivoPDF;
    private TipoDocumentoDespesa tipoDocumentoDespesa;

    /**
     * This is the lightest mapping: no file is read, and the file name and MIME type are copied in
     * place of attachment content. The model's situation must be non-null, because its description
     * is read directly.
     */
    public DocumentoVO(DocumentoModel documento) {
        this.idDocumento = documento.getIdDocumento();
        this.codigo = documento.getCodigo();
        this.exercicio = documento.getExercicio();
        this.nome = documento.getNome();
        this.nomeArquivoLocal = documento.getNomeArquivo();
        this.mime = documento.getMime();
        this.situacao = documento.getSituacao();
        this.nomeSituacao = documento.getSituacao().getDescricao();
        this.dataCriacao = documento.getDataCriacao();
        this.idUsuarioCriador = documento.getIdUsuarioCriador();
        // A document without a local tramitação leaves both idLocalTramitacao and
        // nomeLocalTramitacao null instead of failing.
        if (documento.getLocalTramitacao() != null) {
            this.idLocalTramitacao = documento.getLocalTramitacao().getIdLocalTramitacao();
            this.nomeLocalTramitacao = documento.getLocalTramitacao().getNome();
        }
    }

    public DocumentoVO(DocumentoModel documento, String diretorio) {
        this.idDocumento = documento.getIdDocumento();
        this.codigo = documento.getCodigo();
        this.exercicio = documento.getExercicio();
        this.nome = documento.getNome();
        // The attachment is read from diretorio on each construction. In this variant mime and
        // nomeArquivoLocal stay null.
        this.anexo = new String(documento.getAnexo(diretorio));
        this.situacao = documento.getSituacao();
        this.nomeSituacao = documento.getSituacao().getDescricao();
        this.dataCriacao = documento.getDataCriacao();
        this.idUsuarioCriador = documento.getIdUsuarioCriador();
        if (documento.getLocalTramitacao() != null) {
            this.idLocalTramitacao = documento.getLocalTramitacao().getIdLocalTramitacao();
            this.nomeLocalTramitacao = documento.getLocalTramitacao().getNome();
        }
    }

    public DocumentoVO(DocumentoModel documento, DocumentoAssinaturaModel assinatura, String diretorio) {
        this.idDocumento = documento.getIdDocumento();
        this.codigo = documento.getCodigo();
        this.exercicio = documento.getExercicio();
        this.nome = documento.getNome();
        this.anexo = new String(documento.getAnexo(diretorio));
        // The original attachment is read here and read again for the hash below, so diretorio is
        // accessed twice when a signature is present.
        this.anexoOriginal = new String(documento.getAnexoOriginal(diretorio));
        this.situacao = documento.getSituacao();
        this.nomeSituacao = documento.getSituacao().getDescricao();
        this.dataCriacao = documento.getDataCriacao();
        this.idUsuarioCriador = documento.getIdUsuarioCriador();
        if (documento.getLocalTramitacao() != null) {
            this.idLocalTramitacao = documento.getLocalTramitacao().getIdLocalTramitacao();
            this.nomeLocalTramitacao = documento.getLocalTramitacao().getNome();
        }
        // A null signature keeps every signature field null, including hashAnexo, while the
        // attachment content above is still filled.
        if (assinatura != null) {
            this.assinador = assinatura.getAssinante();
            this.emissor = assinatura.getEmissor();
            this.inicioValidade = assinatura.getInicioValidade();
            this.fimValidade = assinatura.getFimValidade();
            // The signing time is taken from the signature's last update timestamp.
            this.dataAssinatura = assinatura.getDataAtualizacao();
            this.hashAnexoAssinado = assinatura.getHashAnexoAssinado();
            // UUID.nameUUIDFromBytes builds a type 3, MD5-based UUID from the original
            // attachment's bytes. Identical original content therefore always yields the same
            // string, which can be compared across instances.
            this.hashAnexo = UUID.nameUUIDFromBytes(documento.getAnexoOriginal(diretorio).getBytes()).toString();
        }
    }
}
