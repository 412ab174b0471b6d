/*
 * Drops the IDTIPOFLUXOGRUPO column from TIPOFLUXOGRUPO, the column that Atualizacao255 declared
 * as that table's primary key.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao258 extends AtualizacaoDeBancoBase{

	public Atualizacao258(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE TIPOFLUXOGRUPO DROP " + ddlUtil.getAddColumn() + " IDTIPOFLUXOGRUPO ");

		executor.executar(sql);
	}

}
