/*
 * Adds column IDLOCALREFSCP to LOCALTRAMITACAO, building the statement from two helper values:
 * ddlUtil.getAddColumn() after ADD and ddlUtil.getUUID() as the column type.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao157 extends AtualizacaoDeBancoBase {
	
	public Atualizacao157(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE LOCALTRAMITACAO ADD "+ddlUtil.getAddColumn()+" IDLOCALREFSCP "+ddlUtil.getUUID()+" ");
		
		executor.executar(sql);						
	}
}
