/*
 * Carries one satisfaction-survey question between the form and the models, in both directions.
 * One constructor fills it from a stored question and the other from a stored answer tied to a
 * process. The two popular methods copy it back onto a model. They copy only non-null fields, so
 * the same object serves a full insert and a partial update without blanking stored values.
 */
package br.com.seltebex.tramitacaoprocesso.controller.pesquisa.satisfacao;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.pesquisa.satisfacao.PerguntaPesquisaModel;
import br.com.seltebex.tramitacaoprocesso.model.pesquisa.satisfacao.RespostaPesquisaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.pesquisa.satisfacao.TipoRespostaPesquisaModel;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.UUID;

@NoArgsConstructor
@Data
public class PerguntaPesquisaVO {
    private UUID idPerguntaPesquisa;
    private Integer sequencia;
    /**
     * Holds the enum name, "S" or "N", not its description;
     * popularPerguntaPesquisaModelAtravesDoFormulario maps it back to SimNao.
     */
    private String ativo;
    private Integer idTipoRespostaPesquisa;
    private String pergunta;
    /**
     * Filled only by the answer constructor; the question constructor leaves it null.
     */
    private String resposta;

    public PerguntaPesquisaVO(final PerguntaPesquisaModel pergunta) {
        this.idPerguntaPesquisa = pergunta.getIdPerguntaPesquisa();
        this.sequencia = pergunta.getSequencia();
        this.ativo = pergunta.getAtivo().name();
        this.idTipoRespostaPesquisa = pergunta.getTipoResposta().getIdTipoRespostaPesquisa();
        this.pergunta = pergunta.getPergunta();
    }

    public PerguntaPesquisaVO(final RespostaPesquisaProcessoModel resposta) {
        this.idTipoRespostaPesquisa = resposta.getTipoResposta().getIdTipoRespostaPesquisa();
        this.pergunta = resposta.getPergunta();
        // Tipo 2: resposta Sim/Não, exibida pela descrição
        if (this.idTipoRespostaPesquisa.intValue() == 2) {
            // A type-2 answer stored as anything other than "S" or "N" leaves resposta null, while
            // other types keep the stored text unchanged.
            if (SimNao.S.name().equals(resposta.getResposta())) {
                this.resposta = SimNao.S.getDescricao();
            } else if (SimNao.N.name().equals(resposta.getResposta())) {
                this.resposta = SimNao.N.getDescricao();
            }
        } else {
            this.resposta = resposta.getResposta();
        }
    }

    public PerguntaPesquisaModel popularPerguntaPesquisaModelAtravesDoFormulario(final PerguntaPesquisaModel pergunta) {
        if (this.sequencia != null) {
            pergunta.setSequencia(this.sequencia);
        }
        if (this.ativo != null) {
            // Any other value leaves the model's current flag untouched instead of failing.
            if(this.ativo.equals("S")) {
                pergunta.setAtivo(SimNao.S);
            }
            else if(this.ativo.equals("N")) {
                pergunta.setAtivo(SimNao.N);
            }
        }
        if (this.idTipoRespostaPesquisa != null) {
            // Only the id is set on a new type object, so the model refers to the type by key
            // alone.
            TipoRespostaPesquisaModel tipo = new TipoRespostaPesquisaModel();
            tipo.setIdTipoRespostaPesquisa(this.idTipoRespostaPesquisa);
            pergunta.setTipoResposta(tipo);
        }
        if (this.pergunta != null) {
            pergunta.setPergunta(this.pergunta);
        }
        return pergunta;
    }

    public RespostaPesquisaProcessoModel popularRespostaPesquisaProcessoModelAtravesDoFormulario(final RespostaPesquisaProcessoModel resposta) {
        if (this.idTipoRespostaPesquisa != null) {
            TipoRespostaPesquisaModel tipo = new TipoRespostaPesquisaModel();
            tipo.setIdTipoRespostaPesquisa(this.idTipoRespostaPesquisa);
            resposta.setTipoResposta(tipo);
        }
        if (this.pergunta != null) {
            resposta.setPergunta(this.pergunta);
        }
        if (this.resposta != null) {
            resposta.setResposta(this.resposta);
        }
        return resposta;
    }
}
