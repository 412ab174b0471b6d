/*
 * Adds a nullable INTEGER column OCORRENCIAEXTRA to PARAMETRO. Unlike its neighbours, it writes
 * the ALTER TABLE literally instead of inserting ddlUtil.getAddColumn().
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao202 extends AtualizacaoDeBancoBase {

	public Atualizacao202(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append("ALTER TABLE PARAMETRO ADD OCORRENCIAEXTRA INTEGER");
		executor.executar(sql);
	}

}
