/*
 * Form holder for one FlagVO and its messages; Lombok generates accessors.
 */
package br.com.seltebex.tramitacaoprocesso.controller.flag;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

@Data
public class FlagFormulario {

    private FlagVO flagVO = new FlagVO();

    private EsMensagens esMensagens;

}
