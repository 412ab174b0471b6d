/*
 * Carries one template VO and its messages to the interface, both initialized to empty objects.
 */
package br.com.seltebex.tramitacaoprocesso.controller.modelo.documento;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class ModeloDocFormulario {

    private ModeloDocVO modelo = new ModeloDocVO();
    private EsMensagens esMensagens = new EsMensagens();

}
