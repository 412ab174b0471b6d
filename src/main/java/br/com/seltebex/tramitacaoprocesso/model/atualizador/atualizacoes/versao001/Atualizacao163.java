/*
 * Seeds FORMATOARQUIVO with five rows, ids 0 to 4, by appending five INSERT statements, each
 * ending in a semicolon, into one buffer and sending it to the executor in a single call.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao163 extends AtualizacaoDeBancoBase {
	
	public Atualizacao163(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		
		StringBuilder sql = new StringBuilder();

		sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (0, 'JPEG', '.jpeg'); ");
		sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (1, 'JPG', '.jpg'); ");
		sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (2, 'PDF', '.pdf'); ");
		sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (3, 'PNG', '.png'); ");
		// Row 4 stores the four extensions from rows 0 to 3 as one comma-separated string,
		// '.pdf,.jpeg,.jpg,.png', instead of one row each.
		sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (4, 'TODOS OS FORMATOS', '.pdf,.jpeg,.jpg,.png'); ");
		
		executor.executar(sql);						
	}
}
