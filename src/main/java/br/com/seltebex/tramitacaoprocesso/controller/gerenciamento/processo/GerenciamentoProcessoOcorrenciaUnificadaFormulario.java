/*
 * Pairs a unified-occurrence process VO with a message container; both start as new instances, so
 * a fresh form holds no nulls.
 */
package br.com.seltebex.tramitacaoprocesso.controller.gerenciamento.processo;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

@Data
public class GerenciamentoProcessoOcorrenciaUnificadaFormulario {

    private GerenciamentoProcessoProcessoOcorrenciaUnificadaVO processo = new GerenciamentoProcessoProcessoOcorrenciaUnificadaVO();
    private EsMensagens esMensagens = new EsMensagens();


}
