/*
 * Drops the (IDTIPOFLUXOPROCESSO, FASE) unique key from ETAPAPROCESSO, so one flow may now hold
 * several steps with the same FASE. Atualizacao033 later reuses this constraint name for CODIGO.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Remove chave unica de ETAPAPROCESSO
 */
public class Atualizacao028 extends AtualizacaoDeBancoBase {
	
	public Atualizacao028(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}
	
	@Override
	public void processar() {
		 
		
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE ETAPAPROCESSO DROP CONSTRAINT AK_ETAPAPROCESSO_01 ");

		executor.executar(sql);

		 
		
	}

}
