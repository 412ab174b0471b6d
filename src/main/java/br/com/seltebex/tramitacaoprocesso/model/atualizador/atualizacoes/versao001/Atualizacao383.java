/*
 * Adds three nullable VARCHAR columns, clientid, clientsecret and refreshtoken, to configemail in
 * one SQL string sent to the executor. Each statement uses IF NOT EXISTS, so a rerun leaves
 * columns that already exist untouched.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao383 extends AtualizacaoDeBancoBase {

	public Atualizacao383(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE configemail ADD COLUMN IF NOT EXISTS clientid VARCHAR(150); ");
		sql.append(" ALTER TABLE configemail ADD COLUMN IF NOT EXISTS clientsecret VARCHAR(150); ");
		sql.append(" ALTER TABLE configemail ADD COLUMN IF NOT EXISTS refreshtoken VARCHAR(152); ");
		executor.executar(sql);
	}

}
