/*
 * Inserts lookup row 2 with description 'Suplente' into TIPOPESSOATRAMITACAO; Atualizacao154
 * assigns id 2 to rows whose TIPO is 'SUPLENTE', so both numbers must stay in step.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao151 extends AtualizacaoDeBancoBase {
	
	public Atualizacao151(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" INSERT INTO TIPOPESSOATRAMITACAO (IDTIPOPESSOATRAMITACAO, DESCRICAO) VALUES (2, 'Suplente'); " );
		
		executor.executar(sql);						
	}
}
