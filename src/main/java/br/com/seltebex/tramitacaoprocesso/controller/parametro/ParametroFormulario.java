package br.com.seltebex.tramitacaoprocesso.controller.parametro;

import br.com.seltebex.utils.front.mensagem.EsMensagens;

import lombok.Data;

/**
 * Representa o formulário para os dados de passagem de informações
 */
@Data
public class ParametroFormulario {

    private ParametroVO parametro;

    private EsMensagens esMensagens;

    /**
     * Both fields are filled at construction, so a new form never holds null parameter or message
     * objects.
     */
    public ParametroFormulario () {
        parametro = new ParametroVO();
        esMensagens = new EsMensagens();
    }
}
