/*
 * Removes the INSCRICAOESTADUAL column from PESSOA by building one ALTER TABLE statement and
 * handing it to the inherited executor; its values are not saved elsewhere first.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao144 extends AtualizacaoDeBancoBase {
	
	public Atualizacao144(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE PESSOA DROP COLUMN INSCRICAOESTADUAL ");
		
		executor.executar(sql);						
	}
}
