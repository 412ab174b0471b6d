/*
 * Adds a nullable integer column EXIBIRMOTIVOCANCELAMENTO to PROCESSOOCORRENCIA, with the text
 * from ddlUtil.getAddColumn() placed after ADD, and runs it through the inherited executor.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao252 extends AtualizacaoDeBancoBase {

	public Atualizacao252(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE PROCESSOOCORRENCIA ADD " + ddlUtil.getAddColumn() + " EXIBIRMOTIVOCANCELAMENTO INTEGER ");

		executor.executar(sql);
	}

}
