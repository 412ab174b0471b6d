/*
 * Plain mutable holder, not a JPA entity, that pairs a document with a signing time and a viewing
 * time. It has a constructor and a getter and setter for each field. It stores the values it is
 * given directly, with no checks.
 */
package br.com.seltebex.tramitacaoprocesso.model.documento;

import java.sql.Timestamp;

public class DocumentoHistoricoModel
{
    private DocumentoModel documentoModel;
    private Timestamp dataAssinatura;
    private Timestamp dataVisualizado;

    /**
     * Keeps the references as passed. Either timestamp may be null, and since Timestamp is
     * mutable, later changes the caller makes to those objects show up here.
     */
    public DocumentoHistoricoModel(final DocumentoModel documentoModel
        , final Timestamp dataAssinatura, final Timestamp dataVisualizado) {
        this.documentoModel = documentoModel;
        this.dataAssinatura = dataAssinatura;
        this.dataVisualizado = dataVisualizado;
    }

    public DocumentoModel getDocumentoModel() {
        return documentoModel;
    }

    public void setDocumentoModel(DocumentoModel documentoModel) {
        this.documentoModel = documentoModel;
    }

    public Timestamp getDataAssinatura() {
        return dataAssinatura;
    }

    public void setDataAssinatura(Timestamp dataAssinatura) {
        this.dataAssinatura = dataAssinatura;
    }

    public Timestamp getDataVisualizado() {
        return dataVisualizado;
    }

    public void setDataVisualizado(Timestamp dataVisualizado) {
        this.dataVisualizado = dataVisualizado;
    }
}
