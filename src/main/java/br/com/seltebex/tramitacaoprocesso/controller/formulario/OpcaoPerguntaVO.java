/*
 * Carries one answer option of a form question between ModeloFormPerguntaOpcaoModel and the form.
 * The constructor copies id, code and description out of the model, and
 * popularModeloFormPerguntaOpcaoModelAtravesDoFormulario writes code and description back onto a
 * given model.
 */
package br.com.seltebex.tramitacaoprocesso.controller.formulario;

import br.com.seltebex.tramitacaoprocesso.model.formulario.ModeloFormPerguntaOpcaoModel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.UUID;

@EqualsAndHashCode
@NoArgsConstructor
@Data
public class OpcaoPerguntaVO {

    private UUID idModeloFormPerguntaOpcao;
    private Integer codigo;
    private String descricao;

    public OpcaoPerguntaVO(ModeloFormPerguntaOpcaoModel opcao)
    {
        this.idModeloFormPerguntaOpcao = opcao.getIdModeloFormPerguntaOpcao();
        this.codigo = opcao.getCodigo();
        this.descricao = opcao.getDescricao();

    }

    /**
     * Mutates and returns the same instance it receives, and never touches its id. A null argument
     * throws a NullPointerException at the first setter.
     */
    public ModeloFormPerguntaOpcaoModel popularModeloFormPerguntaOpcaoModelAtravesDoFormulario(ModeloFormPerguntaOpcaoModel opcao) {
        if(codigo != null)
        {
            opcao.setCodigo(this.codigo);
        }
        else {
            opcao.setCodigo(null);
        }

        // A blank description such as "   " is stored as null rather than kept.
        if(descricao != null && !descricao.isBlank()) {
            opcao.setDescricao(this.descricao);
        }
        else {
            opcao.setDescricao(null);
        }
        return opcao;
    }
}
