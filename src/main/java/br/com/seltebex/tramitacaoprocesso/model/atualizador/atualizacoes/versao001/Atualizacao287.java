package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Removes NOME from MESAVIRTUALPASTADOCUMENTO. Any values stored in that column are lost.
 */
public class Atualizacao287 extends AtualizacaoDeBancoBase {

	public Atualizacao287(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {		
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE MESAVIRTUALPASTADOCUMENTO ");
		sql.append("	DROP COLUMN NOME ");
		
		executor.executar(sql);
	}
}
