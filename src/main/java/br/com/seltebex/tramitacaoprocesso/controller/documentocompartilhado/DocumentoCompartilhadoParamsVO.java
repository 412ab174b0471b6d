/*
 * Holds the filters and identifiers for a query on shared documents, built through the Lombok
 * builder. Instances come from the two static factories. One copies folder, creation-date range,
 * statuses, privacy flag and expense type from a DocumentoVO request. The other sets only the
 * identifiers and the privacy flag, leaving every other filter null or false.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documentocompartilhado;

import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoVO;
import br.com.seltebex.tramitacaoprocesso.model.documento.SituacaoDocumento;
import br.com.seltebex.tramitacaoprocesso.model.documento.TipoDocumentoDespesa;
import lombok.Builder;
import lombok.Data;

import java.util.Date;
import java.util.List;
import java.util.UUID;

@Data
@Builder
public class DocumentoCompartilhadoParamsVO {
    private UUID idCliente;
    private UUID idMesaVirtualPasta;
    private Date dataCriacaoInicio;
    private Date dataCriacaoFinal;
    private List<SituacaoDocumento> situacoes;
    private UUID idPessoaCompartilhada;
    private UUID idUsuarioCompartilhador;
    private boolean particular;
    private TipoDocumentoDespesa tipoDocumentoDespesa;
    /**
     * Neither factory sets this flag, so instances built through them always carry false here.
     */
    private boolean pastaIntegrada;

    /**
     * The three identifiers come as separate arguments, and the request must be non-null because
     * each of its getters is called directly.
     */
    public static DocumentoCompartilhadoParamsVO buildDocCompartilhadoParams(DocumentoVO documentoRequest,
        UUID idUsuarioCompartilhador, UUID idPessoaCompartilhada, UUID idClienteDocumento){

        return DocumentoCompartilhadoParamsVO
            .builder()
            .idUsuarioCompartilhador(idUsuarioCompartilhador)
            .idPessoaCompartilhada(idPessoaCompartilhada)
            .idCliente(idClienteDocumento)
            .idMesaVirtualPasta(documentoRequest.getIdMesaVirtualPasta())
            .dataCriacaoInicio(documentoRequest.getDataCriacaoInicio())
            .dataCriacaoFinal(documentoRequest.getDataCriacaoFinal())
            .situacoes(documentoRequest.getSituacoes())
            .particular(documentoRequest.isParticular())
            .tipoDocumentoDespesa(documentoRequest.getTipoDocumentoDespesa())
            .build();
    }
    
    /**
     * For use when no request filters apply, so dates, statuses, folder and expense type stay
     * null.
     */
    public static DocumentoCompartilhadoParamsVO buildDocCompartilhadoParams(
        UUID idUsuarioCompartilhador, UUID idPessoaCompartilhada, UUID idClienteDocumento, boolean particular){

        return DocumentoCompartilhadoParamsVO
            .builder()
            .idUsuarioCompartilhador(idUsuarioCompartilhador)
            .idPessoaCompartilhada(idPessoaCompartilhada)
            .idCliente(idClienteDocumento)
            .particular(particular)
            .build();
    }
}
