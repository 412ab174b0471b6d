/*
 * Holds a reCAPTCHA response together with the messages gathered while a form is checked.
 */
package br.com.seltebex.tramitacaoprocesso.controller.configuracao.email;

import br.com.seltebex.utils.front.mensagem.EsMensagens;

import lombok.Data;

@Data
public class ValidacaoRecaptchaFormulario {

    private ReCaptchaResponse response = new ReCaptchaResponse();

    private EsMensagens esMensagens = new EsMensagens();

}
