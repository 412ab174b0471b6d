package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Same removal for MESAVIRTUALPASTAPROCESSO. Existing NOME values are discarded and no later
 * update restores them.
 */
public class Atualizacao288 extends AtualizacaoDeBancoBase {

	public Atualizacao288(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {		
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE MESAVIRTUALPASTAPROCESSO ");
		sql.append("	DROP COLUMN NOME ");
		
		executor.executar(sql);
	}
}
