/*
 * Adds foreign key FK_LOCALTRAMPES_TPPESTRAM from LOCALTRAMITACAOPESSOA.IDTIPOPESSOATRAMITACAO to
 * TIPOPESSOATRAMITACAO; every non-null id already stored, such as 1 or 2, must exist in the lookup
 * table for this to succeed.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao156 extends AtualizacaoDeBancoBase {
	
	public Atualizacao156(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE LOCALTRAMITACAOPESSOA ADD CONSTRAINT FK_LOCALTRAMPES_TPPESTRAM FOREIGN KEY (IDTIPOPESSOATRAMITACAO) REFERENCES TIPOPESSOATRAMITACAO(IDTIPOPESSOATRAMITACAO); ");
		
		executor.executar(sql);						
	}
}
