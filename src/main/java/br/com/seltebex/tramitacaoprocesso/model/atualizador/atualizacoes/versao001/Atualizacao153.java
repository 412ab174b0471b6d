/*
 * Sets IDTIPOPESSOATRAMITACAO to 1 on every LOCALTRAMITACAOPESSOA row whose TIPO is exactly
 * 'RESPONSAVEL'; it needs the column from Atualizacao152 and must run before Atualizacao155 drops
 * TIPO.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao153 extends AtualizacaoDeBancoBase {
	
	public Atualizacao153(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" UPDATE LOCALTRAMITACAOPESSOA SET IDTIPOPESSOATRAMITACAO = 1 WHERE TIPO = 'RESPONSAVEL' ");
		
		executor.executar(sql);						
	}
}
