/*
 * Widens four phone columns of PROCESSO to VARCHAR(20) in one ALTER TABLE statement.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao220 extends AtualizacaoDeBancoBase {

	public Atualizacao220(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE PROCESSO ");
		// Uses the comma-separated ALTER COLUMN ... TYPE form. Any stored value longer than 20
		// characters makes the type change fail.
		sql.append("   ALTER COLUMN TELEFONEPROCESSO TYPE VARCHAR(20), ");
		sql.append("   ALTER COLUMN CELULARPROCESSO TYPE VARCHAR(20), ");
		sql.append("   ALTER COLUMN TELEFONEREQUERENTE TYPE VARCHAR(20), ");
		sql.append("   ALTER COLUMN CELULARREQUERENTE TYPE VARCHAR(20) ");

		executor.executar(sql);
	}
}
