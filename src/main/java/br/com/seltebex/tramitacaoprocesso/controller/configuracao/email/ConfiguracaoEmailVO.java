/*
 * Carries a client's e-mail settings between the web layer and ConfiguracaoEmailModel. The
 * one-argument constructor reads the SMTP, reCAPTCHA, scheduling and template settings from a
 * model and turns its timestamps into display text. toEntity goes the other way and builds a new
 * model from the form values. Both directions rely on the accessors Lombok generates, and the
 * no-argument constructor allows an empty instance to be filled through setters first. Neither
 * mapping sets the creator and updater ids or names. The two date strings only flow outward from
 * model to view.
 */
package br.com.seltebex.tramitacaoprocesso.controller.configuracao.email;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailModel;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ProtocoloSeguranca;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.util.List;
import java.util.UUID;

@Data
@ToString
@NoArgsConstructor
public class ConfiguracaoEmailVO {

    /**
     * Identifies the client that owns these settings and is copied unchanged in both directions.
     */
    private UUID idCliente;

    private String servidorSmtp;

    private String usuarioSmtp;

    private String senhaSmtp;

    /**
     * The port is held as text, just as the model stores it. No parsing or range check happens
     * here, so a non-numeric value passes through both mappings untouched.
     */
    private String portaSmtp;

    /**
     * Enum value copied by reference in both directions. A null stays null.
     */
    private ProtocoloSeguranca protocoloSeguranca;

    private String assuntoEmailProcessoAberto;

    private String corpoEmailProcessoAberto;

    private String assuntoEmailProcessoRejeitado;

    private String corpoEmailProcessoRejeitado;

    /**
     * Each SimNao flag sits beside the subject and body fields of the same kind of e-mail. The
     * mappings copy the flag and the texts independently, so the subject and body are kept even
     * when the flag is set to no.
     */
    private SimNao enviarEmailProcessoRejeitado;

    private String assuntoEmailEsqueciNumeroProcesso;

    private String corpoEmailEsqueciNumeroProcesso;

    private String assuntoEmailEsqueciNumeroProcNaoEncontrado;

    private String corpoEmailEsqueciNumeroProcNaoEncontrado;

    private String assuntoEmailProcessoFinalizado;

    private String corpoEmailProcessoFinalizado;

    private String assuntoEmailProcessoEncaminhado;

    private String corpoEmailProcessoEncaminhado;

    private String assuntoEmailAtualizacaoCadastral;

    private String corpoEmailAtualizacaoCadastral;

    private SimNao enviarEmailRequerenteProcEncaminhado;

    private String assuntoEmailRequerenteProcEncaminhado;

    private String corpoEmailRequerenteProcEncaminhado;

    private SimNao enviarEmailRequerentePendenciaResposta;

    private String assuntoEmailRequerentePendenciaResposta;

    private String corpoEmailRequerentePendenciaResposta;

    private SimNao enviarEmailDestinatarioProcEncaminhado;

    private String assuntoEmailDestinatarioProcEncaminhado;

    private String corpoEmailDestinatarioProcEncaminhado;

    private SimNao enviarEmailProtocoloWeb;

    /**
     * Plain address text with no format validation in this class.
     */
    private String emailResponsavelProcessoWeb;

    private String assuntoEmailProcessoWeb;

    private String corpoEmailProcessoWeb;

    private SimNao enviarEmailOcorrenciaComAssinatura;

    private String assuntoEmailProcEncaminhadoAssinatura;

    private String corpoEmailProcEncaminhadoAssinatura;

    private SimNao enviarEmailPesquisaSatisfacao;

    private String assuntoEmailPesquisaSatisfacao;

    private String corpoEmailPesquisaSatisfacao;

    private UUID idUsuarioCriador;

    private UUID idUsuarioAtualizador;

    /**
     * Display text produced by the constructor in the pattern dd/MM/yyyy HH:mm:ss. It is never
     * parsed back, so changing it has no effect on the model that toEntity builds.
     */
    private String dataCriacao;

    /**
     * Remains null when the model has no update timestamp, because the constructor formats it only
     * behind a null check.
     */
    private String dataAtualizacao;

    /**
     * Neither the constructor nor toEntity fills this field or the other creator and updater
     * fields. They stay null unless something calls their setters directly.
     */
    private String usuarioCriador;

    private String usuarioAtualizador;

    private String recaptchaSiteKey;

    /**
     * The reCAPTCHA keys are copied as plain strings in both directions. This class applies no
     * encoding or masking to them or to the SMTP password.
     */
    private String recaptchaSecretKey;

    /**
     * Days of the week chosen for pending-item e-mails. The list is taken from the model and
     * handed on in toEntity with no check for null, empty or repeated entries.
     */
    private List<DayOfWeek> diasEnvioEmailPendencias;

    /**
     * A wrapper type, so it may be null as well as true or false. Both mappings pass it through
     * without choosing a default.
     */
    private Boolean isMailGrid;

    /**
     * Builds the view from a stored model one field at a time. configEmail must be non-null and
     * must carry a creation date, because that date is formatted without a guard, whereas the
     * update date may be absent.
     */
    public ConfiguracaoEmailVO(ConfiguracaoEmailModel configEmail) {
        this.idCliente = configEmail.getIdCliente();
        this.servidorSmtp = configEmail.getServidorSmtp();
        this.usuarioSmtp = configEmail.getUsuarioSmtp();
        this.senhaSmtp = configEmail.getSenhaSmtp();
        this.portaSmtp = configEmail.getPortaSmtp();
        this.protocoloSeguranca = configEmail.getProtocoloSeguranca();
        this.assuntoEmailProcessoAberto = configEmail.getAssuntoEmailProcessoAberto();
        this.corpoEmailProcessoAberto = configEmail.getCorpoEmailProcessoAberto();
        this.assuntoEmailProcessoRejeitado = configEmail.getAssuntoEmailProcessoRejeitado();
        this.corpoEmailProcessoRejeitado = configEmail.getCorpoEmailProcessoRejeitado();
        this.enviarEmailProcessoRejeitado = configEmail.getEnviarEmailProcessoRejeitado();
        this.assuntoEmailEsqueciNumeroProcesso = configEmail.getAssuntoEmailEsqueciNumeroProcesso();
        this.corpoEmailEsqueciNumeroProcesso = configEmail.getCorpoEmailEsqueciNumeroProcesso();
        this.corpoEmailEsqueciNumeroProcNaoEncontrado = configEmail.getCorpoEmailEsqueciNumeroProcNaoEncontrado();
        this.assuntoEmailProcessoFinalizado = configEmail.getAssuntoEmailProcessoFinalizado();
        this.corpoEmailProcessoFinalizado = configEmail.getCorpoEmailProcessoFinalizado();
        this.assuntoEmailProcessoEncaminhado = configEmail.getAssuntoEmailProcessoEncaminhado();
        this.corpoEmailProcessoEncaminhado = configEmail.getCorpoEmailProcessoEncaminhado();
        this.assuntoEmailAtualizacaoCadastral = configEmail.getAssuntoEmailAtualizacaoCadastral();
        this.corpoEmailAtualizacaoCadastral = configEmail.getCorpoEmailAtualizacaoCadastral();
        this.enviarEmailRequerenteProcEncaminhado = configEmail.getEnviarEmailRequerenteProcEncaminhado();
        this.assuntoEmailRequerenteProcEncaminhado = configEmail.getAssuntoEmailRequerenteProcEncaminhado();
        this.corpoEmailRequerenteProcEncaminhado = configEmail.getCorpoEmailRequerenteProcEncaminhado();
        this.enviarEmailDestinatarioProcEncaminhado = configEmail.getEnviarEmailDestinatarioProcEncaminhado();
        this.assuntoEmailDestinatarioProcEncaminhado = configEmail.getAssuntoEmailDestinatarioProcEncaminhado();
        this.corpoEmailDestinatarioProcEncaminhado = configEmail.getCorpoEmailDestinatarioProcEncaminhado();
        this.enviarEmailProtocoloWeb = configEmail.getEnviarEmailProtocoloWeb();
        this.emailResponsavelProcessoWeb = configEmail.getEmailResponsavelProcessoWeb();
        this.assuntoEmailProcessoWeb = configEmail.getAssuntoEmailProcessoWeb();
        this.corpoEmailProcessoWeb = configEmail.getCorpoEmailProcessoWeb();
        this.enviarEmailOcorrenciaComAssinatura = configEmail.getEnviarEmailOcorrenciaComAssinatura();
        this.assuntoEmailProcEncaminhadoAssinatura = configEmail.getAssuntoEmailProcEncaminhadoAssinatura();
        this.corpoEmailProcEncaminhadoAssinatura = configEmail.getCorpoEmailProcEncaminhadoAssinatura();
        this.enviarEmailPesquisaSatisfacao = configEmail.getEnviarEmailPesquisaSatisfacao();
        this.assuntoEmailPesquisaSatisfacao = configEmail.getAssuntoEmailPesquisaSatisfacao();
        this.corpoEmailPesquisaSatisfacao = configEmail.getCorpoEmailPesquisaSatisfacao();
        this.enviarEmailRequerentePendenciaResposta = configEmail.getEnviarEmailRequerentePendenciaResposta();
        this.assuntoEmailRequerentePendenciaResposta = configEmail.getAssuntoEmailRequerentePendenciaResposta();
        this.corpoEmailRequerentePendenciaResposta = configEmail.getCorpoEmailRequerentePendenciaResposta();
        // A new formatter is built for each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared. It uses the JVM default time zone. HH gives a 24-hour clock, so
        // a timestamp at 2:05:09 in the afternoon renders its time part as 14:05:09.
        this.dataCriacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(configEmail.getDataCriacao());
        // Skipping the format call on null keeps dataAtualizacao null for records that were never
        // updated, instead of failing the whole conversion.
        if (configEmail.getDataAtualizacao() != null) {
            this.dataAtualizacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(configEmail.getDataAtualizacao());
        }
        this.recaptchaSiteKey = configEmail.getRecaptchaSiteKey();
        this.recaptchaSecretKey = configEmail.getRecaptchaSecretKey();
        // The list obtained from the model's getter is assigned directly, without building a new
        // list here.
        this.diasEnvioEmailPendencias = configEmail.getDiasEnvioEmailPendencias();
        this.isMailGrid = configEmail.getIsMailGrid();
    }

    /**
     * Returns a new model built from this instance by delegating to
     * popularParametroModelAtravesDoFormulario. Each call produces a separate model object, and
     * this VO is not modified.
     */
    public ConfiguracaoEmailModel toEntity() {
        return popularParametroModelAtravesDoFormulario(this);
    }

    /**
     * Reads only from its argument, never from this. Calling it on one VO with another VO as the
     * argument therefore maps the argument, and toEntity simply passes this. The model starts from
     * its no-argument constructor, so any field not set below keeps that constructor's default.
     * The audit ids, names and dates are among the fields not set.
     */
    public ConfiguracaoEmailModel popularParametroModelAtravesDoFormulario(ConfiguracaoEmailVO configEmailVO) {
        ConfiguracaoEmailModel configEmail = new ConfiguracaoEmailModel();

        configEmail.setIdCliente(configEmailVO.getIdCliente());
        configEmail.setRecaptchaSiteKey(configEmailVO.getRecaptchaSiteKey());
        configEmail.setRecaptchaSecretKey(configEmailVO.getRecaptchaSecretKey());
        configEmail.setServidorSmtp(configEmailVO.getServidorSmtp());
        configEmail.setUsuarioSmtp(configEmailVO.getUsuarioSmtp());
        // The password travels as given. A blank value from the form replaces whatever the model
        // would otherwise hold, because no field is skipped when empty.
        configEmail.setSenhaSmtp(configEmailVO.getSenhaSmtp());
        configEmail.setPortaSmtp(configEmailVO.getPortaSmtp());
        configEmail.setProtocoloSeguranca(configEmailVO.getProtocoloSeguranca());
        configEmail.setAssuntoEmailProcessoAberto(configEmailVO.getAssuntoEmailProcessoAberto());
        configEmail.setCorpoEmailProcessoAberto(configEmailVO.getCorpoEmailProcessoAberto());
        configEmail.setAssuntoEmailProcessoRejeitado(configEmailVO.getAssuntoEmailProcessoRejeitado());
        configEmail.setCorpoEmailProcessoRejeitado(configEmailVO.getCorpoEmailProcessoRejeitado());
        configEmail.setEnviarEmailProcessoRejeitado(configEmailVO.getEnviarEmailProcessoRejeitado());
        configEmail.setAssuntoEmailEsqueciNumeroProcesso(configEmailVO.getAssuntoEmailEsqueciNumeroProcesso());
        configEmail.setCorpoEmailEsqueciNumeroProcesso(configEmailVO.getCorpoEmailEsqueciNumeroProcesso());
        configEmail.setCorpoEmailEsqueciNumeroProcNaoEncontrado(configEmailVO.getCorpoEmailEsqueciNumeroProcNaoEncontrado());
        configEmail.setAssuntoEmailProcessoFinalizado(configEmailVO.getAssuntoEmailProcessoFinalizado());
        configEmail.setCorpoEmailProcessoFinalizado(configEmailVO.getCorpoEmailProcessoFinalizado());
        configEmail.setAssuntoEmailProcessoEncaminhado(configEmailVO.getAssuntoEmailProcessoEncaminhado());
        configEmail.setCorpoEmailProcessoEncaminhado(configEmailVO.getCorpoEmailProcessoEncaminhado());
        configEmail.setAssuntoEmailAtualizacaoCadastral(configEmailVO.getAssuntoEmailAtualizacaoCadastral());
        configEmail.setCorpoEmailAtualizacaoCadastral(configEmailVO.getCorpoEmailAtualizacaoCadastral());
        configEmail.setEnviarEmailRequerenteProcEncaminhado(configEmailVO.getEnviarEmailRequerenteProcEncaminhado());
        configEmail.setAssuntoEmailRequerenteProcEncaminhado(configEmailVO.getAssuntoEmailRequerenteProcEncaminhado());
        configEmail.setCorpoEmailRequerenteProcEncaminhado(configEmailVO.getCorpoEmailRequerenteProcEncaminhado());
        configEmail.setEnviarEmailDestinatarioProcEncaminhado(configEmailVO.getEnviarEmailDestinatarioProcEncaminhado());
        configEmail.setAssuntoEmailDestinatarioProcEncaminhado(configEmailVO.getAssuntoEmailDestinatarioProcEncaminhado());
        configEmail.setCorpoEmailDestinatarioProcEncaminhado(configEmailVO.getCorpoEmailDestinatarioProcEncaminhado());
        // The web-protocol flag, the responsible address and its subject and body are set as a
        // group, mirroring the order the constructor reads them.
        configEmail.setEnviarEmailProtocoloWeb(configEmailVO.getEnviarEmailProtocoloWeb());
        configEmail.setEmailResponsavelProcessoWeb(configEmailVO.getEmailResponsavelProcessoWeb());
        configEmail.setAssuntoEmailProcessoWeb(configEmailVO.getAssuntoEmailProcessoWeb());
        configEmail.setCorpoEmailProcessoWeb(configEmailVO.getCorpoEmailProcessoWeb());
        configEmail.setEnviarEmailOcorrenciaComAssinatura(configEmailVO.getEnviarEmailOcorrenciaComAssinatura());
        configEmail.setAssuntoEmailProcEncaminhadoAssinatura(configEmailVO.getAssuntoEmailProcEncaminhadoAssinatura());
        configEmail.setCorpoEmailProcEncaminhadoAssinatura(configEmailVO.getCorpoEmailProcEncaminhadoAssinatura());
        configEmail.setEnviarEmailPesquisaSatisfacao(configEmailVO.getEnviarEmailPesquisaSatisfacao());
        configEmail.setAssuntoEmailPesquisaSatisfacao(configEmailVO.getAssuntoEmailPesquisaSatisfacao());
        configEmail.setCorpoEmailPesquisaSatisfacao(configEmailVO.getCorpoEmailPesquisaSatisfacao());
        // The day list goes across as the VO's getter returns it. A null list arrives as null on
        // the model.
        configEmail.setDiasEnvioEmailPendencias(configEmailVO.getDiasEnvioEmailPendencias());
        configEmail.setEnviarEmailRequerentePendenciaResposta(configEmailVO.getEnviarEmailRequerentePendenciaResposta());
        configEmail.setAssuntoEmailRequerentePendenciaResposta(configEmailVO.getAssuntoEmailRequerentePendenciaResposta());
        configEmail.setCorpoEmailRequerentePendenciaResposta(configEmailVO.getCorpoEmailRequerentePendenciaResposta());
        // isMailGrid is passed through even when null, leaving any defaulting to the model or its
        // consumers.
        configEmail.setIsMailGrid(configEmailVO.getIsMailGrid());

        // The returned model holds only the values set above, and the caller decides whether and
        // how it is persisted.
        return configEmail;
    }
}
