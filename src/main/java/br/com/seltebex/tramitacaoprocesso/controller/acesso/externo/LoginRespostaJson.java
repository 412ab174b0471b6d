/*
 * Carries a login result back to the client as JSON: the user's name, CPF, JWT token, image URL,
 * redirect target, session and user ids, plus messages. Callers fill it through setters and then
 * call toJson.
 */
package br.com.seltebex.tramitacaoprocesso.controller.acesso.externo;

import br.com.seltebex.utils.front.mensagem.EsMensagens;

import com.google.gson.Gson;

public class LoginRespostaJson {

    /**
     * Initialized so callers can read it before any setter is called.
     */
    private EsMensagens esMensagens = new EsMensagens();

    private String nome;

    private String cpf;

    private String tokenJwt;

    private String urlImagem;

    private String redirect;

    private String idSessao;

    private String idUsuario;


    /**
     * A fresh default Gson reads the fields reflectively, so the field names here become the JSON
     * keys and null fields are left out; renaming a field changes the output.
     */
    public String toJson() {

        Gson gson = new Gson();

        return gson.toJson(this);

    }

    public EsMensagens getEsMensagens() {
        return esMensagens;
    }

    public void setEsMensagens(EsMensagens esMensagens) {
        this.esMensagens = esMensagens;
    }

    public String getTokenJwt() {
        return tokenJwt;
    }

    public void setTokenJwt(String tokenJwt) {
        this.tokenJwt = tokenJwt;
    }

    public String getUrlImagem() {
        return urlImagem;
    }

    public void setUrlImagem(String urlImagem) {
        this.urlImagem = urlImagem;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public String getIdSessao() {
        return idSessao;
    }

    public void setIdSessao(String idSessao) {
        this.idSessao = idSessao;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }
}
