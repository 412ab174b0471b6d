/*
 * Removes the DATANASCIMENTO column from PESSOA through a single ALTER TABLE statement run by the
 * inherited executor; no copy of its values is made beforehand.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao142 extends AtualizacaoDeBancoBase {
	
	public Atualizacao142(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE PESSOA DROP COLUMN DATANASCIMENTO ");
		
		executor.executar(sql);						
	}
}
