/*
 * Removes the FORMATOACEITO text column from TIPOARQUIVO. Its values are lost, so they must
 * already have been copied into IDFORMATOARQUIVO by the previous step.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao166 extends AtualizacaoDeBancoBase {

	public Atualizacao166(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE TIPOARQUIVO DROP COLUMN FORMATOACEITO ");
		executor.executar(sql);
	}

}
