/*
 * Makes NOME unique across all of GRUPOTIPOFLUXOPROCESSO, not per client, so two clients cannot
 * use the same group name; adding it fails if existing rows already repeat a name.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao259 extends AtualizacaoDeBancoBase {

	public Atualizacao259(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();

		sql.append(" ALTER TABLE GRUPOTIPOFLUXOPROCESSO ADD CONSTRAINT AK_GRUPOTIPOFLUXOPROCESSO_02 UNIQUE(NOME); ");
		
		executor.executar(sql);
	}

}
