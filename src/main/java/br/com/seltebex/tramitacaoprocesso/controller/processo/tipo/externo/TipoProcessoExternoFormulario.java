/*
 * Lombok @Data form pairing one external type VO with its messages, both initialised non-null.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.externo;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

@Data
public class TipoProcessoExternoFormulario {

    private TipoProcessoExternoVO tipo = new TipoProcessoExternoVO();

    private EsMensagens esMensagens = new EsMensagens();

}
