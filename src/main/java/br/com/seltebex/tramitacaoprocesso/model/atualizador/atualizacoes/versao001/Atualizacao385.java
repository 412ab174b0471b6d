/*
 * Adds the integer column IMPRIMIRFICHAAGRUPARPOROCORRENCIA to the parametro table through
 * ddlUtil.addColumn, which receives the table name, the column name and the type text.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao385 extends AtualizacaoDeBancoBase {

	public Atualizacao385(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		ddlUtil.addColumn(
				"parametro",
				"IMPRIMIRFICHAAGRUPARPOROCORRENCIA",
				"INTEGER;");
	}

}
