/*
 * Sends a requester a notice that a process is awaiting their response. It checks the main
 * requester's email address, then builds tag values from the process, the occurrence and the
 * deadline in days. An EnvioEmailServico created from the given configuration fills the configured
 * body template with those values and sends it under the configured subject. Validation runs
 * first, so a bad address stops the call before any parameters are built or any connection is
 * opened.
 */
package br.com.seltebex.tramitacaoprocesso.controller.configuracao.email;

import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.internal.constraintvalidators.bv.EmailValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class EmailPendenciaRespostaRequerenteControlador {

    private static final Logger log = LoggerFactory.getLogger(EmailPendenciaRespostaRequerenteControlador.class);

    /**
     * Public entry point. Nothing here catches exceptions, so a validation failure or a send
     * failure propagates to the caller unchanged.
     */
    public void enviarEmailPendenciaRespostaAvisoRequerente(ProcessoModel processo, ProcessoOcorrenciaModel ocorrencia, ProcessoRequerenteModel requerentePrincipal, ConfiguracaoEmailModel configEmail, Integer prazoDiasRequerente) {
        log.info("Validando email do requerente e dados para envio...");
        String emailRequerente = validarEmailRequerente(requerentePrincipal);
        ParametrosEmail params = buildParametrosEmailFromProcesso(processo, ocorrencia, prazoDiasRequerente);
        enviarEmailPendenciaRespostaAvisoRequerente(params, configEmail, emailRequerente);
    }

    private void enviarEmailPendenciaRespostaAvisoRequerente(ParametrosEmail params, ConfiguracaoEmailModel configEmail, String emailRequerente) {
        // A new service is built for every send and bound to configEmail, so the choice of
        // transport and all SMTP settings come from this one configuration object.
        EnvioEmailServico emailServico = new EnvioEmailServico(configEmail);
        String corpo = emailServico.formatarTexto(params, configEmail.getCorpoEmailRequerentePendenciaResposta());
        // Uses the single-recipient overload, with no attachments and a null reply-to, so no
        // Reply-To header is set.
        emailServico.enviarEmail(emailRequerente, configEmail.getAssuntoEmailRequerentePendenciaResposta(), corpo, null);
        log.info("Email enviado: Aviso ao requerente - pendência de resposta.");
    }

    private ParametrosEmail buildParametrosEmailFromProcesso(ProcessoModel processo, ProcessoOcorrenciaModel ocorrencia, Integer prazoDiasRequerente) {
        return ParametrosEmailBuilder.init()
                .tagsProcesso(processo)
                .tagsOcorrencia(ocorrencia)
                .tagPrazoRequerenteExterno(prazoDiasRequerente)
                .build();
    }

    /**
     * Returns the requester's email, or throws IllegalArgumentException when the requester is
     * null, the email is null or empty, or the validator rejects it. The validator is called with
     * a null context.
     */
    private String validarEmailRequerente(ProcessoRequerenteModel requerentePrincipal) {
        return Optional.ofNullable(requerentePrincipal)
                .map(ProcessoRequerenteModel::getEmail)
                .filter(StringUtils::isNotEmpty)
                .filter(email -> new EmailValidator().isValid(email, null))
                .orElseThrow(() -> new IllegalArgumentException("Email do requerente inválido."));
    }


}
