/*
 * Drops the TIPO text column from LOCALTRAMITACAOPESSOA after Atualizacao153 and Atualizacao154
 * have copied it into ids; rows whose TIPO matched neither value keep a null id.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao155 extends AtualizacaoDeBancoBase {
	
	public Atualizacao155(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE LOCALTRAMITACAOPESSOA DROP COLUMN TIPO ");
		
		executor.executar(sql);						
	}
}
