/*
 * Adds an INTEGER column IDTIPOPESSOATRAMITACAO to LOCALTRAMITACAOPESSOA, with the
 * ddlUtil.getAddColumn() text after ADD; it has no NOT NULL, so existing rows hold null until
 * Atualizacao153 and Atualizacao154 fill it.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao152 extends AtualizacaoDeBancoBase {
	
	public Atualizacao152(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE LOCALTRAMITACAOPESSOA ADD "+ddlUtil.getAddColumn()+" IDTIPOPESSOATRAMITACAO INTEGER ");
		
		executor.executar(sql);						
	}
}
