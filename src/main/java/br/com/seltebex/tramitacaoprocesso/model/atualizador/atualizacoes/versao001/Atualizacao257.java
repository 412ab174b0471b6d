/*
 * Adds two nullable VARCHAR(100) columns, MIME and NOMEARQLOCAL, to GRUPOTIPOFLUXOPROCESSO.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao257 extends AtualizacaoDeBancoBase {

	public Atualizacao257(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();
		
		// Both ALTER statements end in a semicolon and sit in one string, so the executor receives
		// two statements in a single call.
		sql.append(" ALTER TABLE GRUPOTIPOFLUXOPROCESSO ADD "  + ddlUtil.getAddColumn() + " MIME VARCHAR(100); ");
		sql.append(" ALTER TABLE GRUPOTIPOFLUXOPROCESSO ADD "  + ddlUtil.getAddColumn() + " NOMEARQLOCAL VARCHAR(100); ");
		
		executor.executar(sql);
		
	}

}
