/*
 * Creates the DOCUMENTOCOMPARTILHADO table, which links a DOCUMENTO to a PESSOA and, optionally,
 * to a LOCALTRAMITACAO. Each row also holds an access type and an access deadline, plus creator,
 * updater and deleter audit columns.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao341 extends AtualizacaoDeBancoBase {

    public Atualizacao341(Double versaoDaAtualizacao) {
          super(versaoDaAtualizacao);
     }

     @Override
      public void processar() {
            StringBuilder sql = new StringBuilder();

            // IF NOT EXISTS makes a rerun a no-op, though it does not check that an existing table
            // has these columns.
            sql.append(" CREATE TABLE IF NOT EXISTS DOCUMENTOCOMPARTILHADO( ");
            // Identifiers here are plain VARCHAR(36), not ddlUtil.getUUID() types.
            sql.append(" 	IDDOCUMENTOCOMPARTILHADO VARCHAR(36)  NOT NULL, ");
            sql.append(" 	IDDOCUMENTO VARCHAR(36) NOT NULL, ");
            sql.append(" 	IDLOCALTRAMITACAO VARCHAR(36) NULL, ");
            sql.append(" 	IDPESSOA VARCHAR(36) NOT NULL, ");
            sql.append(" 	TIPOACESSO VARCHAR(50) NULL, ");
            sql.append(" 	DATAPRAZOACESSO TIMESTAMP NULL, ");
            sql.append(" 	IDUSUARIOCRIADOR VARCHAR(36) NOT NULL, ");
            sql.append(" 	DATACRIACAO TIMESTAMP NOT NULL, ");
            sql.append(" 	IDUSUARIOATUALIZADOR VARCHAR(36) NULL, ");
            sql.append(" 	DATAATUALIZACAO TIMESTAMP NULL, ");
            sql.append(" 	IDUSUARIOEXCLUIDOR VARCHAR(36) NULL, ");
            sql.append(" 	DATAEXCLUSAO TIMESTAMP NULL, ");
            sql.append(" 	CONSTRAINT PK_IDDOCUMENTOCOMPARTILHADO PRIMARY KEY (IDDOCUMENTOCOMPARTILHADO), ");
            // The three foreign keys need DOCUMENTO, LOCALTRAMITACAO and PESSOA to exist with
            // these key columns. Since IDLOCALTRAMITACAO is nullable, a row with no location is
            // not checked against LOCALTRAMITACAO.
            sql.append(" 	CONSTRAINT FK_DOCUMENTOCOMPARTILHADO_DOCUMENTO FOREIGN KEY (IDDOCUMENTO) REFERENCES DOCUMENTO(IDDOCUMENTO), ");
            sql.append(" 	CONSTRAINT FK_DOCUMENTOCOMPARTILHADO_LOCALTRAMITACAO FOREIGN KEY (IDLOCALTRAMITACAO) REFERENCES LOCALTRAMITACAO(IDLOCALTRAMITACAO), ");
            sql.append(" 	CONSTRAINT FK_DOCUMENTOCOMPARTILHADO_PESSOA FOREIGN KEY (IDPESSOA) REFERENCES PESSOA(IDPESSOA) ");
            sql.append(" ); ");

            executor.executar(sql);
     }
}
