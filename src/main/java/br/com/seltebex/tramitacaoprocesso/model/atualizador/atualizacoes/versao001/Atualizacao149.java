/*
 * Creates the TIPOPESSOATRAMITACAO lookup table with an integer key and a description, both NOT
 * NULL, keyed by IDTIPOPESSOATRAMITACAO. It must exist before the inserts in Atualizacao150 and
 * Atualizacao151 and the foreign key in Atualizacao156.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao149 extends AtualizacaoDeBancoBase {
	
	public Atualizacao149(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" CREATE TABLE TIPOPESSOATRAMITACAO( ");
		sql.append("	IDTIPOPESSOATRAMITACAO INTEGER NOT NULL, ");
		sql.append("	DESCRICAO VARCHAR(250) NOT NULL, ");
		sql.append("	CONSTRAINT PK_TIPOPESSOATRAMITACAO PRIMARY KEY (IDTIPOPESSOATRAMITACAO) ");
		sql.append(" ); ");
		
		executor.executar(sql);						
	}
}
