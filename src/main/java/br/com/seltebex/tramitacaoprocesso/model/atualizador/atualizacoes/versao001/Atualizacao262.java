/*
 * Adds a unique key on (IDCLIENTE, IDGRUPOTIPOFLUXOPROCESSO, CODIGOTIPOFLUXOPROCESSO) to the table
 * rebuilt by Atualizacao261, so a flow type code appears once per group and client.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao262 extends AtualizacaoDeBancoBase {

	public Atualizacao262(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE TIPOFLUXOGRUPO ADD CONSTRAINT AK_TIPOFLUXOGRUPO_01 UNIQUE (IDCLIENTE, IDGRUPOTIPOFLUXOPROCESSO, CODIGOTIPOFLUXOPROCESSO); ");
		
		executor.executar(sql);
	}

}
