/*
 * Inserts lookup row 2 into TIPORESPOSTAPESQUISA, in table column order. This depends on the table
 * existing and on id 2 being free, since the key is fixed.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao175 extends AtualizacaoDeBancoBase {

	public Atualizacao175(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" INSERT INTO TIPORESPOSTAPESQUISA VALUES (2, 'Sim/Não', 'Escolha entre as opções Sim ou Não') ");
		executor.executar(sql);
	}

}
