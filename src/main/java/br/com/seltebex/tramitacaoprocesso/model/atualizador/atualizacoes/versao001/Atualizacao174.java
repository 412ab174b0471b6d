/*
 * Inserts lookup row 1 into TIPORESPOSTAPESQUISA. VALUES names no columns, so the values must
 * follow the table order (id, NOME, DESCRICAO). A second run would violate the primary key.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao174 extends AtualizacaoDeBancoBase {

	public Atualizacao174(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" INSERT INTO TIPORESPOSTAPESQUISA VALUES (1, 'Texto', 'É permitido inserir um texto como resposta') ");
		executor.executar(sql);
	}

}
