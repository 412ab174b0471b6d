/*
 * Ties TIPOFLUXOPROCESSO.IDTIPOARQUIVO to the TIPOARQUIVO primary key with a foreign key
 * constraint.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao036 extends AtualizacaoDeBancoBase {

	public Atualizacao036(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		// Both TIPOARQUIVO and the IDTIPOARQUIVO column must already exist, so this runs after
		// Atualizacao034 and Atualizacao035.
		sql.append(" ALTER TABLE TIPOFLUXOPROCESSO ADD CONSTRAINT FK_TIPOFLUXO_TIPOARQUIVO FOREIGN KEY (IDTIPOARQUIVO) REFERENCES TIPOARQUIVO(IDTIPOARQUIVO) ");
		
		executor.executar(sql);
	}

}
