/*
 * Holds one email notification setting per process event, filled by ConfigEmailClientBuilder from
 * the stored email configuration. Lombok @Data generates getters, setters, equals, hashCode and
 * toString, and each @Valid makes Bean Validation descend into that EmailNotificacaoVO when the
 * object is validated, skipping fields that are null.
 */
package br.com.seltebex.tramitacaoprocesso.controller.configuracao.email;

import jakarta.validation.Valid;
import lombok.Data;

@Data
public class ConfigEmailClienteVO {
    @Valid
    private EmailNotificacaoVO processoAberto;

    @Valid
    private EmailNotificacaoVO processoRejeitado;

    @Valid
    private EmailNotificacaoVO esqueciNumeroProcesso;

    @Valid
    private EmailNotificacaoVO esqueciNumeroProcessoNaoEncontrado;

    @Valid
    private EmailNotificacaoVO processoFinalizado;

    @Valid
    private EmailNotificacaoVO processoEncaminhado;

    @Valid
    private EmailNotificacaoVO atualizacaoCadastral;

    @Valid
    private EmailNotificacaoVO processoEncaminhadoAvisoAoRequerente;

    @Valid
    private EmailNotificacaoVO processoEncaminhadoAvisoAoDestinatario;

    @Valid
    private EmailNotificacaoVO solicitacaoProcessoWeb;

    @Valid
    private EmailNotificacaoVO processoEncaminhadoAnexoAssinatura;

    @Valid
    private EmailNotificacaoVO pesquisaSatisfacao;

    @Valid
    private EmailNotificacaoVO avisoRequerentePendenciaResposta;
}
