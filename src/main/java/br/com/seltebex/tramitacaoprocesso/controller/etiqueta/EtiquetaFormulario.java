/*
 * Bundles the applied label settings with a message holder; both fields start non-null.
 */
package br.com.seltebex.tramitacaoprocesso.controller.etiqueta;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

@Data
public class EtiquetaFormulario {

    private EtiquetaVO etiqueta = new EtiquetaVO();

    private EsMensagens esMensagens = new EsMensagens();

}
