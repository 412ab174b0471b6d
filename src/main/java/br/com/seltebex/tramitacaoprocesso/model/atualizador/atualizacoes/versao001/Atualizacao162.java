/*
 * Creates the FORMATOARQUIVO lookup table with three NOT NULL columns: an integer key, a
 * description and a format string, keyed by IDFORMATOARQUIVO. Atualizacao163 fills it, so this
 * table must exist first.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao162 extends AtualizacaoDeBancoBase {
	
	public Atualizacao162(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" CREATE TABLE FORMATOARQUIVO( ");
		sql.append("	IDFORMATOARQUIVO INTEGER NOT NULL, ");
		sql.append("	DESCRICAO VARCHAR(250) NOT NULL, ");
		sql.append("	FORMATO VARCHAR(250) NOT NULL, ");
		sql.append("	CONSTRAINT PK_FORMATOARQUIVO PRIMARY KEY (IDFORMATOARQUIVO) ");
		sql.append(" ); ");
		
		executor.executar(sql);						
	}
}
