/*
 * Recreates AK_TIPOFLUXOPROCESSO_01 over (IDCLIENTE, CODIGO, VERSAO), so a client may keep several
 * versions of one flow code: code 5 at versions 1 and 2 both pass, but a second version 1 is
 * rejected.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Cria chave unica de TIPOFLUXOPROCESSO com o campo VERSAO
 */
public class Atualizacao027 extends AtualizacaoDeBancoBase {
	
	public Atualizacao027(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}
	
	@Override
	public void processar() {
		 
		
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE TIPOFLUXOPROCESSO ADD CONSTRAINT AK_TIPOFLUXOPROCESSO_01 UNIQUE (IDCLIENTE, CODIGO, VERSAO) ");

		executor.executar(sql);

		 
		
	}

}
