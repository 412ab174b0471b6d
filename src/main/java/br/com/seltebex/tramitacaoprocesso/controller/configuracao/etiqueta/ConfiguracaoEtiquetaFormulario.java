/*
 * Holds one label configuration and its message list, both starting as empty objects ready to be
 * filled.
 */
package br.com.seltebex.tramitacaoprocesso.controller.configuracao.etiqueta;

import br.com.seltebex.utils.front.mensagem.EsMensagens;

import lombok.Data;

@Data
public class ConfiguracaoEtiquetaFormulario {

    private ConfiguracaoEtiquetaVO configEtiqueta = new ConfiguracaoEtiquetaVO();
    private EsMensagens esMensagens = new EsMensagens();

}
