/*
 * Copies each row's IDLOCAL into the new IDLOCALREFSCP column of LOCALTRAMITACAO; it needs
 * Atualizacao157's column and must run before Atualizacao161 drops IDLOCAL.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao158 extends AtualizacaoDeBancoBase {
	
	public Atualizacao158(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" UPDATE LOCALTRAMITACAO SET IDLOCALREFSCP = IDLOCAL ");
		
		executor.executar(sql);						
	}
}
