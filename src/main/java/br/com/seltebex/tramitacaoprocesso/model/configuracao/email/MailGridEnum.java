/*
 * Fixed SMTP connection settings, each constant holding one value as a string read through
 * getValor, the port included.
 */
package br.com.seltebex.tramitacaoprocesso.model.configuracao.email;

public enum MailGridEnum {

    HOST_SMTP("cloud55.mailgrid.net.br"),

    PORTA_SMTP("587"),

    USUARIO_SMTP("nao-responda@remetente.example"),

    SENHA_SMTP("<SENHA_SMTP>");

    private final String valor;

    MailGridEnum(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }
}
