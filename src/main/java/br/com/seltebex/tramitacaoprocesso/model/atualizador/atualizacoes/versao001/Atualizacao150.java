/*
 * Inserts lookup row 1 with description 'Responsável' into TIPOPESSOATRAMITACAO; Atualizacao153
 * writes this same id 1 into rows whose TIPO is 'RESPONSAVEL', so the values must stay matched.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao150 extends AtualizacaoDeBancoBase {
	
	public Atualizacao150(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" INSERT INTO TIPOPESSOATRAMITACAO (IDTIPOPESSOATRAMITACAO, DESCRICAO) VALUES (1, 'Responsável'); " );
		
		executor.executar(sql);						
	}
}
