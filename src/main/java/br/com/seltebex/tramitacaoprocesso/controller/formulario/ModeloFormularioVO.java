/*
 * Carries a form model's fields between screen and entity. The constructor copies only id, code,
 * title, description and active status, leaving questions, PDF and flags at their defaults.
 * popularFormularioModelAtravesDoFormulario writes values back onto the given entity.
 */
package br.com.seltebex.tramitacaoprocesso.controller.formulario;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.formulario.ModeloFormularioModel;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Data
@NoArgsConstructor
public class ModeloFormularioVO {

    private UUID idModeloFormulario;

    private Integer codigo;

    private String titulo;

    private String descricao;

    private SimNao ativo;

    private List<PerguntaFormularioVO> perguntas = new ArrayList<>();

    private PdfFormularioVO formularioPDF;

    private Boolean formularioEmUso;

    private Boolean assinaturaLoginFormulario;

    public ModeloFormularioVO(ModeloFormularioModel formulario) {
        this.idModeloFormulario = formulario.getIdModeloFormulario();
        this.codigo = formulario.getCodigo();
        this.titulo = formulario.getTitulo();
        this.descricao = formulario.getDescricao();
        this.ativo = formulario.getAtivo();
    }


    /**
     * Mutates and returns the same entity. The id is never copied, blank title or description
     * becomes null, and a null ativo becomes N.
     */
    public ModeloFormularioModel popularFormularioModelAtravesDoFormulario(ModeloFormularioModel formulario) {
        if (codigo != null) {
            formulario.setCodigo(this.codigo);
        } else {
            formulario.setCodigo(null);
        }
        if (titulo != null && !titulo.isBlank()) {
            formulario.setTitulo(this.titulo);
        } else {
            formulario.setTitulo(null);
        }
        if (descricao != null && !descricao.isBlank()) {
            formulario.setDescricao(this.descricao);
        } else {
            formulario.setDescricao(null);
        }
        if (ativo != null) {
            formulario.setAtivo(this.ativo);
        } else {
            formulario.setAtivo(SimNao.N);
        }
        return formulario;
    }

}
