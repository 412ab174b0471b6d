/*
 * Sets ATIVO to 'S' on every existing TIPOPROCESSOEXTERNO row. The UPDATE has no WHERE clause, so
 * no row is left null before the next step.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao170 extends AtualizacaoDeBancoBase {

	public Atualizacao170(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE TIPOPROCESSOEXTERNO SET ATIVO = 'S' ");
		executor.executar(sql);
	}

}
