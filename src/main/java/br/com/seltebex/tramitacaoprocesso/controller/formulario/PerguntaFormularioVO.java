/*
 * Carries one form question between ModeloFormPerguntaModel and the form, together with the answer
 * given to it. The constructor copies id, order, description, required flag and type from the
 * model and takes the answer as a separate argument.
 * popularModeloFormPerguntaModelAtravesDoFormulario writes order, description, required flag and
 * type back onto an existing model and returns it. Neither method fills chave or the option list.
 */
package br.com.seltebex.tramitacaoprocesso.controller.formulario;

import br.com.seltebex.tramitacaoprocesso.model.formulario.ModeloFormPerguntaModel;
import br.com.seltebex.tramitacaoprocesso.model.formulario.TipoCampo;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@EqualsAndHashCode
@NoArgsConstructor
@Data
@ToString
public class PerguntaFormularioVO {
    private UUID idModeloFormPergunta;
    private Integer ordem;
    private String descricao;
    private String chave;
    private Boolean obrigatorio;
    private TipoCampo tipo;
    /**
     * Starts as an empty list, so a new instance holds a list rather than null until setOpcoes
     * replaces it.
     */
    private List<OpcaoPerguntaVO> opcoes = new ArrayList<>();
    private String resposta;

    public PerguntaFormularioVO (ModeloFormPerguntaModel pergunta, String resposta) {
        this.idModeloFormPergunta = pergunta.getIdModeloFormPergunta();
        this.ordem = pergunta.getOrdem();
        this.descricao = pergunta.getDescricao();
        this.obrigatorio = pergunta.getObrigatorio();
        this.tipo = pergunta.getTipo();
        this.resposta = resposta;
    }

    /**
     * Each of the four fields overwrites the model, and a null here clears the model's value. The
     * id and resposta are never written back.
     */
    public ModeloFormPerguntaModel popularModeloFormPerguntaModelAtravesDoFormulario(ModeloFormPerguntaModel pergunta) {
        if(ordem != null)
        {
            pergunta.setOrdem(this.ordem);
        }
        else {
            pergunta.setOrdem(null);
        }

        // Unlike the other fields, a blank description such as "  " is also turned into null.
        if(descricao != null && !descricao.isBlank()) {
            pergunta.setDescricao(this.descricao);
        }
        else {
            pergunta.setDescricao(null);
        }
        if(obrigatorio != null)
        {
            pergunta.setObrigatorio(this.obrigatorio);
        }
        else {
            pergunta.setObrigatorio(null);
        }
        if(tipo != null)
        {
            pergunta.setTipo(this.tipo);
        }
        else {
            pergunta.setTipo(null);
        }

        return pergunta;
    }
}
