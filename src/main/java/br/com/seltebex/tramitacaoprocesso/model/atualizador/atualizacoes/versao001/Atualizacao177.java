/*
 * Inserts lookup row 4 into TIPORESPOSTAPESQUISA, with values in table column order. The fixed key
 * means the insert fails if id 4 is already present.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao177 extends AtualizacaoDeBancoBase {

	public Atualizacao177(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" INSERT INTO TIPORESPOSTAPESQUISA VALUES (4, 'Nota de 1 ate 10', 'É permitido um valor inteiro de 1 ate 10') ");
		executor.executar(sql);
	}

}
