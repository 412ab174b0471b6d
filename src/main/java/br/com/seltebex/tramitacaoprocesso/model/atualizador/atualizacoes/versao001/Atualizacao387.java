/*
 * Adds TRAMITARPROCESSOSAPENSADOS to parametro through ddlUtil.addColumn as a NOT NULL integer.
 * The default of 0 gives existing rows a value, so they satisfy NOT NULL.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao387 extends AtualizacaoDeBancoBase {

	public Atualizacao387(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		ddlUtil.addColumn(
				"parametro",
				"TRAMITARPROCESSOSAPENSADOS",
				"INTEGER NOT NULL DEFAULT 0;");
	}

}
