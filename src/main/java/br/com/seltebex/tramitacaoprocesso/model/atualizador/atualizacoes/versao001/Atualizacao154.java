/*
 * Sets IDTIPOPESSOATRAMITACAO to 2 on LOCALTRAMITACAOPESSOA rows whose TIPO is exactly 'SUPLENTE';
 * like Atualizacao153, it depends on TIPO still being present, so it must precede Atualizacao155.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao154 extends AtualizacaoDeBancoBase {
	
	public Atualizacao154(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" UPDATE LOCALTRAMITACAOPESSOA SET IDTIPOPESSOATRAMITACAO = 2 WHERE TIPO = 'SUPLENTE' ");
		
		executor.executar(sql);						
	}
}
