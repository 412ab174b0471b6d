/*
 * Backs the per-user notice form, pairing one AvisoUsuarioVO with a message container, both
 * created eagerly.
 */
package br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

@Data
public class AvisoUsuarioFormulario {
    private AvisoUsuarioVO avisoUsuario = new AvisoUsuarioVO();
    private EsMensagens esMensagens = new EsMensagens();
}
