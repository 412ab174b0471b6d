/*
 * Drops the RG column from PESSOA by building one ALTER TABLE statement and passing it to the
 * inherited executor; the constructor only forwards the version.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao141 extends AtualizacaoDeBancoBase {
	
	public Atualizacao141(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE PESSOA DROP COLUMN RG ");
		
		executor.executar(sql);						
	}
}
