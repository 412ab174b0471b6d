/*
 * Holds fixed string values for two mail accounts, three constants each: a client id, a client
 * secret and a refresh token. ConfiguracaoEmailService.aplicarCredenciais reads them through
 * getDescricao and copies them into the configuration model when its SMTP user matches one of
 * those accounts. The strings are opaque here; nothing in this enum transforms or checks them.
 */
package br.com.seltebex.tramitacaoprocesso.controller.configuracao.email;

public enum EmailCredencialTramitacao {
	//CLIENTID
	CLIENTID_EMAIL_NAORESPONDA("4T1rtTQVBzsBjODUdJ9MCgNAaTb9DKUFERYGc/oqlVBEREE4mN+I8vkNPmnbqa/tG8JyqwFGw+1aiTsB/2fZ86pt88w7Liz4ja2iAKMrvy0="),
	//CLIENT SECRET
	CLIENTSECRET_EMAIL_NAORESPONDA("AqpNU+rdZjnuXUgFBpzcmdh+WXu9Uw9R0KT+ep0E3STG7l9H8P7fMkhLZDNVqIHh"),
	//REFRESH TOKEN
	REFRESHTOKEN_EMAIL_NAORESPONDA("TvzgwD7i3o60iujEFj4/UmpUSayAU9M79+lH+1W/1TjCUAJpRhqBnLDnTQcWu3wELeGf2Lc9YqnvjA0GusWvdnrS3sjLPDnL47yuyZr3Mvu3FBlFbAzoBuY98vSd1NLlrDx4eGY93Cf1WfcsTJbOAg=="),

	//CLIENTID
	CLIENTID_EMAIL_SUPORTE("xlp4nfDxKcx3GeUmoZON2M49uH+Yup1HzuF9ENrsPvsbrf0vOrzH+BnnnPugZaX2G8JyqwFGw+1aiTsB/2fZ86pt88w7Liz4ja2iAKMrvy0="),
	//CLIENT SECRET
	CLIENTSECRET_EMAIL_SUPORTE("0ixNQ58xAUXgDsTcXGWC9ipwMauCmu6QVWciE9CaDzRGcmVGGmi4eD9i6+l2YB/2"),
	//REFRESH TOKEN
	REFRESHTOKEN_EMAIL_SUPORTE("vI/Aolvyrvc2WzEcODtTRWpUSayAU9M79+lH+1W/1Tgds2w3WflX6O1qQMnOjPB5E47d1Gn8ElsrBbIFzYQqUF35Ut+0a/XlDgEDmcuHLqhZQK9E4puskgrpiaGFWFnXfUyJ9ylQ8unxP1XqRjCsAw==");
	
	/**
	 * Set once by the constructor and returned unchanged.
	 */
	private final String descricao;

    EmailCredencialTramitacao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * The only accessor, used to copy the stored string into the model's credential fields.
     */
    public String getDescricao() {
        return descricao;
    }
}
