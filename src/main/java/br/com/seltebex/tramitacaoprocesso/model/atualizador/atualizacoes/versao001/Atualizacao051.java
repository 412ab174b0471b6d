/*
 * Adds INDEFERIDO, a one-character NOT NULL column, to PROCESSO, declaring NOT NULL in the same
 * ALTER TABLE instead of through a later setarCampoComoNaoNulo step.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao051 extends AtualizacaoDeBancoBase {

	public Atualizacao051(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE PROCESSO ADD "+ddlUtil.getAddColumn()+" INDEFERIDO VARCHAR(1) NOT NULL ");		
		executor.executar(sql);		
	}

}
