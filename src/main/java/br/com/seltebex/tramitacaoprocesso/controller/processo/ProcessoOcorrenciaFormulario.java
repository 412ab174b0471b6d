/*
 * Holds an occurrence form: a message container and a returned value object, both created empty by
 * the constructor.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.utils.front.mensagem.EsMensagens;

import lombok.Data;

@Data
public class ProcessoOcorrenciaFormulario {

    private EsMensagens esMensagens;
    private ProcessoOcorrenciaVO retorno;

    public ProcessoOcorrenciaFormulario() {
        this.esMensagens = new EsMensagens();
        this.retorno = new ProcessoOcorrenciaVO();
    }
}
