/*
 * Read-side view of a single document share, filled from a DocumentoCompartilhadoModel by its
 * constructor, or left empty by the no-argument one for callers to populate.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documentocompartilhado;

import br.com.seltebex.tramitacaoprocesso.model.documentocompartilhado.DocumentoCompartilhadoModel;
import br.com.seltebex.tramitacaoprocesso.model.documentocompartilhado.TipoAcesso;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.sql.Timestamp;
import java.util.UUID;

@Data
@NoArgsConstructor
public class DocumentoCompartilhadoVO {
    private boolean compartilhado;
    private boolean compartilhadoComigo;

    private String nomeUsuarioCompartilhador;

    private String nomeUsuarioCompartilhado;

    private TipoAcesso tipoAcesso;
    
    private String tipoAcessoDescricao;
    
    private Timestamp dataPrazoAcesso;

    private UUID idLocalTramitacao;
    private UUID idDocumento;

    /**
     * Only the access type, its description, the deadline and the two related ids are copied; both
     * booleans and both user names stay false or null for the caller to set.
     */
    public DocumentoCompartilhadoVO(DocumentoCompartilhadoModel documentoCompartilhado) {

        this.tipoAcesso = documentoCompartilhado.getTipoAcesso();
        // Dereferences the access type, so a model without one throws NullPointerException.
        this.tipoAcessoDescricao = documentoCompartilhado.getTipoAcesso().getDescricao();
        this.dataPrazoAcesso = documentoCompartilhado.getDataPrazoAcesso();
        // A missing location or document leaves the matching id null instead of failing.
        if (documentoCompartilhado.getLocalTramitacao()!=null) {
            this.idLocalTramitacao = documentoCompartilhado.getLocalTramitacao().getIdLocalTramitacao();
        }
        if (documentoCompartilhado.getDocumento()!=null) {
            this.idDocumento = documentoCompartilhado.getDocumento().getIdDocumento();
        }

    }

}
