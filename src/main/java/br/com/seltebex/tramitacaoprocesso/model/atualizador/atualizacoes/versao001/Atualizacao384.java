/*
 * Fills the clientid, clientsecret and refreshtoken columns for two configemail rows with fixed
 * literal strings, picking each row by its usuariosmtp value. It relies on those columns existing,
 * as created by Atualizacao383, so it has to run after that update.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao384 extends AtualizacaoDeBancoBase {

	public Atualizacao384(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		// Rows whose usuariosmtp matches neither value are left unchanged. If no row matches, each
		// UPDATE simply changes nothing instead of failing.
		sql.append(" UPDATE configemail SET clientid = 'xlp4nfDxKcx3GeUmoZON2M49uH+Yup1HzuF9ENrsPvsbrf0vOrzH+BnnnPugZaX2G8JyqwFGw+1aiTsB/2fZ86pt88w7Liz4ja2iAKMrvy0=' , clientsecret = '0ixNQ58xAUXgDsTcXGWC9ipwMauCmu6QVWciE9CaDzRGcmVGGmi4eD9i6+l2YB/2' , refreshtoken = 'vI/Aolvyrvc2WzEcODtTRWpUSayAU9M79+lH+1W/1Tgds2w3WflX6O1qQMnOjPB5E47d1Gn8ElsrBbIFzYQqUF35Ut+0a/XlDgEDmcuHLqhZQK9E4puskgrpiaGFWFnXfUyJ9ylQ8unxP1XqRjCsAw==' WHERE usuariosmtp = 'suporte@empresa.example'; ");
		sql.append(" UPDATE configemail SET clientid = '4T1rtTQVBzsBjODUdJ9MCgNAaTb9DKUFERYGc/oqlVBEREE4mN+I8vkNPmnbqa/tG8JyqwFGw+1aiTsB/2fZ86pt88w7Liz4ja2iAKMrvy0=' , clientsecret = 'AqpNU+rdZjnuXUgFBpzcmdh+WXu9Uw9R0KT+ep0E3STG7l9H8P7fMkhLZDNVqIHh', refreshtoken = 'TvzgwD7i3o60iujEFj4/UmpUSayAU9M79+lH+1W/1TjCUAJpRhqBnLDnTQcWu3wELeGf2Lc9YqnvjA0GusWvdnrS3sjLPDnL47yuyZr3Mvu3FBlFbAzoBuY98vSd1NLlrDx4eGY93Cf1WfcsTJbOAg==' WHERE usuariosmtp = 'naoresponda@empresa.example'; ");
		executor.executar(sql);
	}

}
