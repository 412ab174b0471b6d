/*
 * Drops CONFIGEMAIL and every row in it, so the table created by the previous step does not remain
 * after this step runs.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao181 extends AtualizacaoDeBancoBase {
	
	public Atualizacao181(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" DROP TABLE CONFIGEMAIL ");
		executor.executar(sql);		
	}

}
