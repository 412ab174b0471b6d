/*
 * Turns a stored ConfiguracaoEmailModel into a ConfigEmailClienteVO holding one EmailNotificacaoVO
 * per process event. init wraps the model and creates an empty VO. Each com* method reads that
 * event's description, subject, body and, for some events, a send flag from the model, writes the
 * matching VO field and returns the builder so calls can be chained. build returns the VO being
 * filled, and buildAll chains the event methods before calling build.
 */
package br.com.seltebex.tramitacaoprocesso.controller.configuracao.email;

import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailModel;

public class ConfigEmailClientBuilder {
    /**
     * The single VO that every com* call writes into; build hands out this same object, so com*
     * calls made after build still change what was returned.
     */
    private ConfigEmailClienteVO instance;
    /**
     * Source of every subject, body and flag, read at each com* call rather than at init, so a
     * null model only fails with NullPointerException on the first com* call.
     */
    private ConfiguracaoEmailModel emailModel;

    /**
     * Private so builders are only created through init, which always starts from an empty VO.
     */
    private ConfigEmailClientBuilder(ConfiguracaoEmailModel emailModel) {
        this.emailModel = emailModel;
        instance = new ConfigEmailClienteVO();
    }

    public static ConfigEmailClientBuilder init(ConfiguracaoEmailModel emailModel) {
        return new ConfigEmailClientBuilder(emailModel);
    }

    /**
     * Sets no ativo flag, so the opened-process notice only carries description, subject and body,
     * unlike the events that copy a send flag from the model.
     */
    public ConfigEmailClientBuilder comProcessoAberto() {
        instance.setProcessoAberto(EmailNotificacaoVO.builder().descricao("Processo aberto: ")
                .assunto(emailModel.getAssuntoEmailProcessoAberto()).corpoEmail(emailModel.getCorpoEmailProcessoAberto()).build());
        return this;
    }

    /**
     * ativo copies the model's send flag for rejected processes, so the VO tells whether this
     * notice is enabled alongside its texts.
     */
    public ConfigEmailClientBuilder comProcessoRejeitado() {
        instance.setProcessoRejeitado(EmailNotificacaoVO.builder().ativo(emailModel.getEnviarEmailProcessoRejeitado())
                .descricao("Processo rejeitado: ")
                .assunto(emailModel.getAssuntoEmailProcessoRejeitado()).corpoEmail(emailModel.getCorpoEmailProcessoRejeitado()).build());
        return this;
    }

    public ConfigEmailClientBuilder comEsqueciNumeroProcesso() {
        instance.setEsqueciNumeroProcesso(EmailNotificacaoVO.builder()
                .descricao("Esqueci Número do Processo: ")
                .assunto(emailModel.getAssuntoEmailEsqueciNumeroProcesso()).corpoEmail(emailModel.getCorpoEmailEsqueciNumeroProcesso()).build());
        return this;
    }

    /**
     * Reuses the subject of the plain forgot-number notice but takes its own body, so both notices
     * share one subject line and differ only in text.
     */
    public ConfigEmailClientBuilder comEsqueciNumeroProcessoNaoEncontrado() {
        instance.setEsqueciNumeroProcessoNaoEncontrado(EmailNotificacaoVO.builder()
                .descricao("Esqueci Número do Processo (Não Encontrado): ")
                .assunto(emailModel.getAssuntoEmailEsqueciNumeroProcesso()).corpoEmail(emailModel.getCorpoEmailEsqueciNumeroProcNaoEncontrado()).build());
        return this;
    }

    public ConfigEmailClientBuilder comProcessoFinalizado() {
        instance.setProcessoFinalizado(EmailNotificacaoVO.builder()
                .descricao("Processo Finalizado: ")
                .assunto(emailModel.getAssuntoEmailProcessoFinalizado()).corpoEmail(emailModel.getCorpoEmailProcessoFinalizado()).build());
        return this;
    }

    public ConfigEmailClientBuilder comAtualizacaoCadastral() {
        instance.setAtualizacaoCadastral(EmailNotificacaoVO.builder()
                .descricao("Atualização Cadastral: ")
                .assunto(emailModel.getAssuntoEmailAtualizacaoCadastral()).corpoEmail(emailModel.getCorpoEmailAtualizacaoCadastral()).build());
        return this;
    }

    public ConfigEmailClientBuilder comProcessoEncaminhadoAvisoAoRequerente() {
        instance.setProcessoEncaminhadoAvisoAoRequerente(EmailNotificacaoVO.builder()
                .descricao("Processo encaminhado - Aviso ao requerente: ")
                .ativo(emailModel.getEnviarEmailRequerenteProcEncaminhado())
                .assunto(emailModel.getAssuntoEmailRequerenteProcEncaminhado()).corpoEmail(emailModel.getCorpoEmailRequerenteProcEncaminhado()).build());
        return this;
    }

    public ConfigEmailClientBuilder comProcessoEncaminhadoAvisoAoDestinatario() {
        instance.setProcessoEncaminhadoAvisoAoDestinatario(EmailNotificacaoVO.builder()
                .descricao("Processo encaminhado - Aviso ao destinatário: ")
                .ativo(emailModel.getEnviarEmailDestinatarioProcEncaminhado())
                .assunto(emailModel.getAssuntoEmailDestinatarioProcEncaminhado()).corpoEmail(emailModel.getCorpoEmailDestinatarioProcEncaminhado()).build());
        return this;
    }

    public ConfigEmailClientBuilder comAvisoRequerentePendenciaResposta() {
        instance.setAvisoRequerentePendenciaResposta(EmailNotificacaoVO.builder()
                .descricao("Aviso ao requerente - pendência de resposta: ")
                .ativo(emailModel.getEnviarEmailRequerentePendenciaResposta())
                .assunto(emailModel.getAssuntoEmailRequerentePendenciaResposta()).corpoEmail(emailModel.getCorpoEmailRequerentePendenciaResposta()).build());
        return this;
    }

    /**
     * The only notification built here that also gets emailResponsavel, taken from the model's
     * responsible address for web process requests.
     */
    public ConfigEmailClientBuilder comSolicitacaoProcessoWeb() {
        instance.setSolicitacaoProcessoWeb(EmailNotificacaoVO.builder()
                .descricao("Solicitação processo WEB: ")
                .ativo(emailModel.getEnviarEmailProtocoloWeb())
                .emailResponsavel(emailModel.getEmailResponsavelProcessoWeb())
                .assunto(emailModel.getAssuntoEmailProcessoWeb()).corpoEmail(emailModel.getCorpoEmailProcessoWeb()).build());
        return this;
    }

    public ConfigEmailClientBuilder comProcessoEncaminhadoAnexoAssinatura() {
        instance.setProcessoEncaminhadoAnexoAssinatura(EmailNotificacaoVO.builder()
                .descricao("Processo encaminhado - anexo para assinatura: ")
                .ativo(emailModel.getEnviarEmailOcorrenciaComAssinatura())
                .assunto(emailModel.getAssuntoEmailProcEncaminhadoAssinatura()).corpoEmail(emailModel.getCorpoEmailProcEncaminhadoAssinatura()).build());
        return this;
    }

    public ConfigEmailClientBuilder comPesquisaSatisfacao() {
        instance.setPesquisaSatisfacao(EmailNotificacaoVO.builder()
                .descricao("Pesquisa satisfação: ")
                .ativo(emailModel.getEnviarEmailPesquisaSatisfacao())
                .assunto(emailModel.getAssuntoEmailPesquisaSatisfacao()).corpoEmail(emailModel.getCorpoEmailPesquisaSatisfacao()).build());
        return this;
    }

    /**
     * Returns the shared instance as is; calling a com* method twice just replaces that field with
     * a freshly built EmailNotificacaoVO.
     */
    public ConfigEmailClienteVO build() {
        return instance;
    }

    /**
     * Fills the notification fields in one chain and returns the VO; a field that no com* call in
     * this chain sets, such as processoEncaminhado, stays null.
     */
    public ConfigEmailClienteVO buildAll() {
        return comProcessoAberto()
                .comProcessoRejeitado()
                .comEsqueciNumeroProcesso()
                .comEsqueciNumeroProcessoNaoEncontrado()
                .comProcessoFinalizado()
                .comAtualizacaoCadastral()
                .comProcessoEncaminhadoAvisoAoRequerente()
                .comProcessoEncaminhadoAvisoAoDestinatario()
                .comProcessoEncaminhadoAvisoAoDestinatario()
                .comAvisoRequerentePendenciaResposta()
                .comSolicitacaoProcessoWeb()
                .comProcessoEncaminhadoAnexoAssinatura()
                .comPesquisaSatisfacao()
                .build();
    }

}
