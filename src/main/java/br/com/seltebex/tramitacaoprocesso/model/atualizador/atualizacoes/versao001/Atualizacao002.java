/*
 * Creates LOGCAMPO to hold one row per changed field, with nullable previous and new values, and
 * links it to LOG through IDLOG. The table and its foreign key are sent to executor as two
 * semicolon-separated statements in one batch.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao002 extends AtualizacaoDeBancoBase {

    public Atualizacao002(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" CREATE TABLE LOGCAMPO "); 
        sql.append(" ( ");
        sql.append("   IDLOGCAMPO" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("   IDLOG" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("   NOMECAMPO VARCHAR(50) NOT NULL, ");
        sql.append("   VALORANTERIOR VARCHAR(255), ");
        sql.append("   VALORNOVO VARCHAR(255), ");
        sql.append("   CONSTRAINT PK_LOGCAMPO PRIMARY KEY (IDLOGCAMPO) ");
        sql.append(" ); ");
        // This foreign key needs the LOG table from Atualizacao001 to exist already, so this
        // update must run after that one.
        sql.append(" ALTER TABLE LOGCAMPO ADD CONSTRAINT FK_LOGCAMPO_LOG FOREIGN KEY (IDLOG) REFERENCES LOG(IDLOG); ");
        executor.executar(sql);
    }

}
