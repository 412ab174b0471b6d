/*
 * Builds a DocumentoModel through chained calls, starting in the ABERTO situation. Attachment
 * steps either store one Base64 attachment or decode several PDF data URIs, merge them with
 * ConcatenarPdfs and keep the merged file name with a PDF MIME type. Numbering steps set the
 * exercise from the current date. When asked, they also open a session connection and take the
 * client's highest stored code plus one. Combined steps depend on order: the client id must be set
 * before the code lookup that reads it, and the exercise before the query that filters by it.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documento;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.ConcatenarPdfs;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoDAO;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.SituacaoDocumento;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualPastaModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class DocumentoModelBuilder {

    /**
     * Every step changes this one instance, and build hands it out, so steps called after build
     * still change the model already returned.
     */
    private final DocumentoModel documentoModel = new DocumentoModel();
    /**
     * Data URI prefix without its trailing comma. concatenarAnexos adds the comma when stripping
     * it, and comAnexos stores the prefix itself as the MIME value.
     */
    private static final String MIME_TYPE_PDF = "data:application/pdf;base64";

    private DocumentoModelBuilder() {
        documentoModel.setSituacao(SituacaoDocumento.ABERTO);
    }

    public static DocumentoModelBuilder init() {
        return new DocumentoModelBuilder();
    }

    /**
     * Returns the same instance on each call, not a copy.
     */
    public DocumentoModel build() {
        return documentoModel;
    }

    public DocumentoModelBuilder comAnexo(String anexoBase64, String diretorio) {
        documentoModel.setAnexo(anexoBase64, diretorio);
        // Read after setAnexo, so the original name equals whatever file name the model holds once
        // the attachment is stored.
        documentoModel.setNomeArquivoOriginal(documentoModel.getNomeArquivo());
        return this;
    }

    public DocumentoModelBuilder comAnexos(List<String> anexosBase64, String diretorio){
        String nomeArquivo = concatenarAnexos(anexosBase64, diretorio);
        documentoModel.setNomeArquivo(nomeArquivo);
        // The MIME is fixed to PDF because the merged output of concatenarAnexos is a single PDF.
        documentoModel.setMime(MIME_TYPE_PDF);
        documentoModel.setNomeArquivoOriginal(documentoModel.getNomeArquivo());
        return this;
    }

    public DocumentoModelBuilder comCodigoIncrementadoEExercicioAtualEIdClienteSessao(
            TramitacaoProcessoSessaoJwt sessaoJwt) {
        // The client id comes first because the next call reads it back through getIdCliente.
        comIdClienteSessao(sessaoJwt);
        comCodigoIncrementadoEExercicioAtual(documentoModel.getIdCliente(), sessaoJwt);
        return this;
    }

    public DocumentoModelBuilder comCodigoIncrementadoEExercicioAtual(UUID idClienteDocumento,
                                                                      TramitacaoProcessoSessaoJwt sessaoJwt) {

        // The exercise must be set before the query, because the lookup below filters by
        // getExercicio.
        comExercicioAtual();

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
            // Gives the next number for this client and exercise: a stored maximum of 41 gives 42.
            // The returned Integer is unboxed for the addition, so a null result would throw
            // NullPointerException. The connection closes when the block ends.
            Integer codigo = documentoDAO.buscarUltimoCodigoPorIdCliente(idClienteDocumento, documentoModel.getExercicio()) + 1;
            documentoModel.setCodigo(codigo);
        }

        return this;
    }

    public DocumentoModelBuilder comExercicioAtual() {
        documentoModel.setExercicio(TreatDate.getYear(new Date()));
        return this;
    }

    public DocumentoModelBuilder comExercicioAtualECodigo(Integer codigo) {
        comExercicioAtual();
        documentoModel.setCodigo(codigo);
        return this;
    }

    public DocumentoModelBuilder comIdClienteSessao(TramitacaoProcessoSessaoJwt sessaoJwt) {
        UUID idClienteDocumento = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.DOCUMENTO);
        documentoModel.setIdCliente(idClienteDocumento);
        return this;
    }

    public DocumentoModelBuilder comIdUsuarioCriador(UUID idUsuarioCriador) {
        documentoModel.setIdUsuarioCriador(idUsuarioCriador);
        return this;
    }

    public DocumentoModelBuilder comNome(String nome) { documentoModel.setNome(nome); return this; }

    public DocumentoModelBuilder comNomeArquivoOriginal(String nomeArquivo) { documentoModel.setNomeArquivoOriginal(nomeArquivo); return this; }

    public DocumentoModelBuilder comPayload(DocumentoVO documentoVO){
        documentoModel.setNome(documentoVO.getNome());
        // Only an explicit Boolean.TRUE marks the document as paginated; null and false both give
        // false.
        documentoModel.setPaginado(Boolean.TRUE.equals(documentoVO.getPaginar()));

        // Each relation object carries only its id. It is set only when the payload supplies one;
        // otherwise any value set earlier stays.
        if (documentoVO.getIdLocalTramitacao() != null){
            LocalTramitacaoModel local = new LocalTramitacaoModel();
            local.setIdLocalTramitacao(documentoVO.getIdLocalTramitacao());
            documentoModel.setLocalTramitacao(local);
        }

        if (documentoVO.getIdMesaVirtualPasta() != null){
            MesaVirtualPastaModel pasta = new MesaVirtualPastaModel();
            pasta.setIdMesaVirtualPasta(documentoVO.getIdMesaVirtualPasta());
            documentoModel.setMesaVirtualPasta(pasta);
        }

        return this;
    }

    private String concatenarAnexos(List<String> anexos, String diretorioArq){
        List<byte[]> pdfs = new ArrayList<>();

        anexos.stream().forEach(a->{
            // Removes the "data:application/pdf;base64," prefix wherever it appears. An entry
            // without the prefix is decoded unchanged, and text that is not valid Base64 makes the
            // decoder throw IllegalArgumentException.
            String anexo = a.replaceAll(MIME_TYPE_PDF + ",", "");
            pdfs.add(Base64.getDecoder().decode(anexo));
        });

        String nomePdfsConcatenados = new ConcatenarPdfs().mesclarDocumentos(pdfs, diretorioArq);
        return nomePdfsConcatenados;
    }

}
