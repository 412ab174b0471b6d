/*
 * Removes the CELULAR column from PESSOA by building one ALTER TABLE statement and passing it to
 * the inherited executor; the constructor just forwards the version.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao138 extends AtualizacaoDeBancoBase {
	
	public Atualizacao138(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE PESSOA DROP COLUMN CELULAR ");
		
		executor.executar(sql);						
	}
}
