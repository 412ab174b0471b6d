/*
 * Lombok bean for a web plan session form: client, municipality and token identifiers, the
 * frontend link and backend URL, nested session data, a success flag, an integrated folder id and
 * a message container. Constructors cover the token alone, the token with the frontend link,
 * nothing, or every field.
 */
package br.com.seltebex.tramitacaoprocesso.controller.webplano.sessao;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

@Data
public class SessaoWebPlanoFormulario {

    private String key;
    private String idCliente;
    private Integer idNoSca;
    private String municipioUuid;
    private String clienteUuid;
    private String idToken;
    private String linkWebPlanoFrontend;
    private String urlWebPlanoBackend;
    private DadosSessaoVO dados;
    /**
     * Boxed, so it stays null until set, which callers must tell apart from false.
     */
    private Boolean sucesso;
    private String idPastaIntegrada;
    /**
     * Built at declaration, so the three shorter constructors start with a non-null container; the
     * all-fields constructor replaces it with its argument, which may be null.
     */
    private EsMensagens esMensagens = new EsMensagens();

    public SessaoWebPlanoFormulario(String idToken, String linkWebPlanoFrontend) {
        this.idToken = idToken;
        this.linkWebPlanoFrontend = linkWebPlanoFrontend;
    }

    public SessaoWebPlanoFormulario(String idToken) {
        this.idToken = idToken;
    }

    /**
     * Leaves every field null except esMensagens.
     */
    public SessaoWebPlanoFormulario() {}

    public SessaoWebPlanoFormulario(
        final String key,
        final String idCliente,
        final Integer idNoSca,
        final String municipioUuid,
        final String clienteUuid,
        final String idToken,
        final String linkWebPlanoFrontend,
        final String urlWebPlanoBackend,
        final DadosSessaoVO dados,
        final Boolean sucesso,
        final String idPastaIntegrada,
        final EsMensagens esMensagens) {
        this.key = key;
        this.idCliente = idCliente;
        this.idNoSca = idNoSca;
        this.municipioUuid = municipioUuid;
        this.clienteUuid = clienteUuid;
        this.idToken = idToken;
        this.linkWebPlanoFrontend = linkWebPlanoFrontend;
        this.urlWebPlanoBackend = urlWebPlanoBackend;
        this.dados = dados;
        this.sucesso = sucesso;
        this.idPastaIntegrada = idPastaIntegrada;
        this.esMensagens = esMensagens;
    }
}
