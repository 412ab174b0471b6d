/*
 * Drops the EMAIL column from PESSOA with a single ALTER TABLE statement that the inherited
 * executor runs; the version passed in is only forwarded to the base class.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao137 extends AtualizacaoDeBancoBase {
	
	public Atualizacao137(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE PESSOA DROP COLUMN EMAIL ");
		
		executor.executar(sql);						
	}
}
