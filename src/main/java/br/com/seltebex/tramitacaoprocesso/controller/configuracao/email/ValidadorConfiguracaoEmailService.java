/*
 * Checks an email configuration with Bean Validation and turns each violation into an error
 * message. The model is first converted to ConfigEmailClienteVO, and the constraint annotations
 * are read from that object.
 */
package br.com.seltebex.tramitacaoprocesso.controller.configuracao.email;

import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailModel;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validator;

import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@Component
public class ValidadorConfiguracaoEmailService {

    private final Validator validador;

    public EsMensagens validarConfiguracaoDeEmail(final ConfiguracaoEmailModel configEmail){

        // The checks run on the converted value object, not on the model itself.
        ConfigEmailClienteVO configuracaoEmailParaValidacao = ConfigEmailClientBuilder.init(configEmail)
                .buildAll();

        Set<ConstraintViolation<ConfigEmailClienteVO>> falhas = validador.validate(configuracaoEmailParaValidacao);
        return formatarMensagensDeErro(falhas);

    }

    private EsMensagens formatarMensagensDeErro(final Set<ConstraintViolation<ConfigEmailClienteVO>> falhas) {

        EsMensagens esMensagens = new EsMensagens();
        // Each violation's leaf bean must be an EmailNotificacaoVO or the cast throws. The
        // description and the message are joined with no separator, and an empty set gives an
        // EsMensagens with no errors.
        falhas.forEach(falha -> esMensagens.adicionarNovoErro(
                ((EmailNotificacaoVO) falha.getLeafBean()).getDescricao() + falha.getMessage())
        );

        return esMensagens;
    }
}
