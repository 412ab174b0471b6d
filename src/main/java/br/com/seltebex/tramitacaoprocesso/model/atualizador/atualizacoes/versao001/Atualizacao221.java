/*
 * Widens PROCESSOREQUERENTE.TELEFONE and CELULAR from the 10 and 11 characters set by
 * Atualizacao210 to VARCHAR(20).
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao221 extends AtualizacaoDeBancoBase {

	public Atualizacao221(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE PROCESSOREQUERENTE ");
		// Both columns only grow, so every stored value still fits.
		sql.append("   ALTER COLUMN TELEFONE TYPE VARCHAR(20), ");
		sql.append("   ALTER COLUMN CELULAR TYPE VARCHAR(20) ");

		executor.executar(sql);
	}
}
