/*
 * Removes the PAIS column from PESSOA by building a single ALTER TABLE statement and handing it to
 * the inherited executor; the constructor only forwards the version number.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao135 extends AtualizacaoDeBancoBase {
	
	public Atualizacao135(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE PESSOA DROP COLUMN PAIS ");
		
		executor.executar(sql);						
	}
}
