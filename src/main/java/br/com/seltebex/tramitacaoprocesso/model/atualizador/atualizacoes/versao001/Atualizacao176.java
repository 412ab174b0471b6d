/*
 * Inserts lookup row 3 into TIPORESPOSTAPESQUISA, with values in table column order. The fixed key
 * means the insert fails if id 3 is already present.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao176 extends AtualizacaoDeBancoBase {

	public Atualizacao176(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" INSERT INTO TIPORESPOSTAPESQUISA VALUES (3, 'Nota de 1 ate 5', 'É permitido um valor inteiro de 1 ate 5') ");
		executor.executar(sql);
	}

}
