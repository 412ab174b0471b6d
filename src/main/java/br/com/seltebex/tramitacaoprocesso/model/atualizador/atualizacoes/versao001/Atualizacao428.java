/*
 * Creates the ARQUIVOTEMP table read by ArquivoTempModel. IF NOT EXISTS leaves an existing table
 * and its rows as they are.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Cria a tabela ARQUIVOTEMP: os caminhos dos arquivos temporários que a limpeza agendada apaga.
 */
public class Atualizacao428 extends AtualizacaoDeBancoBase {

	public Atualizacao428(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		final var sql = new StringBuilder();

		// The column definitions below match the fields of ArquivoTempModel.
		sql.append(" CREATE TABLE IF NOT EXISTS ARQUIVOTEMP ( ");
		sql.append("\tIDARQUIVOTEMP" + ddlUtil.getUUID() + " NOT NULL, ");
		// PATH allows up to 1000 characters.
		sql.append("\tPATH VARCHAR(1000) NOT NULL, ");
		// The UUID column is the primary key, so each generated id can appear only once.
		sql.append("\tCONSTRAINT PK_ARQUIVOTEMP PRIMARY KEY (IDARQUIVOTEMP) ");
		sql.append(" ); ");

		executor.executar(sql);
	}
}
