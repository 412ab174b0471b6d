/*
 * Holds a submitted batch of survey answers; respostas starts empty, so a form without answers
 * saves nothing.
 */
package br.com.seltebex.tramitacaoprocesso.controller.pesquisa.satisfacao;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class RespostaFormulario {
    private List<PerguntaPesquisaVO> respostas = new ArrayList<>();
    private EsMensagens esMensagens = new EsMensagens();
}
