/*
 * Renames the PROCESSOOCORRENCIA column EXIBIRMOTIVOCANCELAMENTO, added by Atualizacao252, to
 * EXIBIRMOTIVO; it must run after that update, since the column has to exist already.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao253 extends AtualizacaoDeBancoBase {

	public Atualizacao253(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE PROCESSOOCORRENCIA RENAME " + ddlUtil.getAddColumn()
				+ " EXIBIRMOTIVOCANCELAMENTO TO EXIBIRMOTIVO ");

		executor.executar(sql);
	}

}
