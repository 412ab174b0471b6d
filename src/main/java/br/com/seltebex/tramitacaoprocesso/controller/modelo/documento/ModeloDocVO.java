/*
 * Converts between a stored ModeloDocModel and the strings shown in the template form. The
 * constructor reads a model and formats its dates, and popularModeloDocModelAtravesDoFormulario
 * writes the editable fields back. The user-name fields are not filled here; the controller sets
 * them after construction.
 */
package br.com.seltebex.tramitacaoprocesso.controller.modelo.documento;

import br.com.seltebex.tramitacaoprocesso.model.modelo.documento.ModeloDocModel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.text.SimpleDateFormat;
import java.util.UUID;

@Data
@NoArgsConstructor
@ToString
public class ModeloDocVO {

    private UUID id;
    private Integer codigo;
    private String descricao;
    private String modelo;
    private String dataCriacao;
    private String dataAtualizacao;
    private String usuarioCriador;
    private String usuarioAtualizador;

    public ModeloDocVO(ModeloDocModel modelo) {

        this.id = modelo.getIdModeloDoc();
        this.codigo = modelo.getCodigo();
        this.descricao = modelo.getDescricao();
        this.modelo = modelo.getModelo();
        // The creation date is formatted unconditionally as day/month/year with 24-hour time; the
        // update date is optional and leaves the field null when absent.
        this.dataCriacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(modelo.getDataCriacao());

        if(modelo.getDataAtualizacao() != null) {
            this.dataAtualizacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(modelo.getDataAtualizacao());
        }

    }

    public ModeloDocModel popularModeloDocModelAtravesDoFormulario(ModeloDocModel modelo) {

        // Each editable field overwrites the target: a null codigo, or a null or blank description
        // or body, sets the model's field to null instead of keeping its earlier value.
        if (this.codigo != null) {
            modelo.setCodigo(this.codigo);
        } else {
            modelo.setCodigo(null);
        }

        if (this.descricao != null && !this.descricao.isBlank()) {
            modelo.setDescricao(this.descricao);
        } else {
            modelo.setDescricao(null);
        }

        if (this.modelo != null && !this.modelo.isBlank()) {
            modelo.setModelo(this.modelo);
        } else {
            modelo.setModelo(null);
        }

        return modelo;
    }

}
