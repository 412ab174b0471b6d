/*
 * Recreates AK_ETAPAPROCESSO_01 over (IDTIPOFLUXOPROCESSO, CODIGO), so each step code appears once
 * within a flow while different flows may reuse the same code. It needs the constraint name that
 * Atualizacao028 freed.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Cria chave unica de ETAPAPROCESSO com o campo Código
 */
public class Atualizacao033 extends AtualizacaoDeBancoBase {
	
	public Atualizacao033(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}
	
	@Override
	public void processar() {
		 
		
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE ETAPAPROCESSO ADD CONSTRAINT AK_ETAPAPROCESSO_01 UNIQUE (IDTIPOFLUXOPROCESSO, CODIGO) ");

		executor.executar(sql);

		 
		
	}

}
