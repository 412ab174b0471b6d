/*
 * Holds the basic user data that LogControlador reads from ContaControlador's JSON. Jackson fills
 * it through the no-argument constructor and the setters, and it is read back through the getters;
 * Lombok generates equals, hashCode and toString over all nine fields.
 */
package br.com.seltebex.tramitacaoprocesso.controller.integracao.log;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class UsuarioClienteVO {
    /**
     * Kept as text; LogControlador converts it with UUID.fromString, so it must be in UUID form
     * when log rows are requested.
     */
    private String idUsuario;
    private String login;
    private String nomeUsuario;
    private String cpf;
    /**
     * Must be yyyy-mm-dd text, because LogControlador appends a time and passes the result to
     * Timestamp.valueOf; a null value makes that concat call throw.
     */
    private String ultimoLoginData;
    private String ultimoLoginHora;
    private String nomeCliente;
    /**
     * The only numeric field; Jackson maps a JSON number to it, and LogControlador copies it
     * unchanged as the last-access entity code of every entry.
     */
    private Integer codigoCliente;
    private String idSistema;

    public String getIdUsuario() {
        return idUsuario;
    }

    public String getLogin() {
        return login;
    }

    public String getNomeUsuario() {
        return nomeUsuario;
    }

    public String getCpf() {
        return cpf;
    }

    public String getUltimoLoginData() {
        return ultimoLoginData;
    }

    public String getUltimoLoginHora() {
        return ultimoLoginHora;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public Integer getCodigoCliente() {
        return codigoCliente;
    }

    public String getIdSistema() {
        return idSistema;
    }

    /**
     * The default ObjectMapper used in LogControlador binds each JSON property through these
     * setters and fails on any property it cannot match to one of them.
     */
    public void setIdUsuario(final String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public void setLogin(final String login) {
        this.login = login;
    }

    public void setNomeUsuario(final String nomeUsuario) {
        this.nomeUsuario = nomeUsuario;
    }

    public void setCpf(final String cpf) {
        this.cpf = cpf;
    }

    public void setUltimoLoginData(final String ultimoLoginData) {
        this.ultimoLoginData = ultimoLoginData;
    }

    public void setUltimoLoginHora(final String ultimoLoginHora) {
        this.ultimoLoginHora = ultimoLoginHora;
    }

    public void setNomeCliente(final String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public void setCodigoCliente(final Integer codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setIdSistema(final String idSistema) {
        this.idSistema = idSistema;
    }
}
