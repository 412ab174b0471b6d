/*
 * Adds IDETAPAPROCESSO to PROCESSO as a NOT NULL column typed by ddlUtil.getUUID(); unlike
 * IDTIPOARQUIVO, no foreign key is added for it in these steps.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao049 extends AtualizacaoDeBancoBase {

	public Atualizacao049(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE PROCESSO ADD "+ddlUtil.getAddColumn()+" IDETAPAPROCESSO "+ddlUtil.getUUID()+" NOT NULL ");		
		executor.executar(sql);		
	}

}
