/*
 * Copies SEQUENCIA into CODIGO on every ETAPAPROCESSO row, so a step at sequence 3 gets code 3. If
 * two steps in one flow share a SEQUENCIA, the unique key added by Atualizacao033 cannot be
 * created.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Seta campo CODIGO igual a sequencia da etapa do processo
 */
public class Atualizacao031 extends AtualizacaoDeBancoBase {
	
	public Atualizacao031(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}
	
	@Override
	public void processar() {
		 
		
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE ETAPAPROCESSO SET CODIGO = SEQUENCIA ");

		executor.executar(sql);

		 
		
	}

}
