/*
 * Sets PERMITEASSINATURA to 'N' on every ETAPAPROCESSO row; the UPDATE has no WHERE clause, so no
 * existing row keeps a null there.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao041 extends AtualizacaoDeBancoBase {

	public Atualizacao041(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE ETAPAPROCESSO SET PERMITEASSINATURA = 'N' ");
		executor.executar(sql);

	}

}
