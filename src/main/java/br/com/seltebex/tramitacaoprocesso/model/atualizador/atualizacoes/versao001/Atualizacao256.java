/*
 * Adds a required one-character MOSTRAR column to GRUPOTIPOFLUXOPROCESSO; DEFAULT 'N' fills rows
 * already in the table, which lets NOT NULL hold on a populated table.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao256 extends AtualizacaoDeBancoBase {

	public Atualizacao256(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();
		
		sql.append(" ALTER TABLE GRUPOTIPOFLUXOPROCESSO ADD " + ddlUtil.getAddColumn() + " MOSTRAR VARCHAR(1) NOT NULL DEFAULT 'N' ");
		
		executor.executar(sql);
		
	}

}
