/*
 * Adds an INTEGER column SIGILOPARCIAL to PROCESSO; the text from ddlUtil.getAddColumn() is
 * spliced between ADD and the column name, so the final statement depends on that helper.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao148 extends AtualizacaoDeBancoBase {
	
	public Atualizacao148(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE PROCESSO ADD "+ddlUtil.getAddColumn()+" SIGILOPARCIAL INTEGER ");
		
		executor.executar(sql);						
	}
}
