/*
 * Drops the (IDCLIENTE, CODIGO) unique key from TIPOFLUXOPROCESSO so that Atualizacao027 can
 * recreate it under the same name with VERSAO added; the name must be free before that runs.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Remove chave unica de TIPOFLUXOPROCESSO
 */
public class Atualizacao026 extends AtualizacaoDeBancoBase {
	
	public Atualizacao026(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}
	
	@Override
	public void processar() {
		 
		
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE TIPOFLUXOPROCESSO DROP CONSTRAINT AK_TIPOFLUXOPROCESSO_01 ");

		executor.executar(sql);

		 
		
	}

}
