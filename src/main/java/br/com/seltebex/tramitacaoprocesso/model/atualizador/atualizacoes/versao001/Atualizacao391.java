/*
 * Runs two schema steps in order: first it adds a VISUALIZAWEB column to PROCESSOANEXO, then it
 * creates the SUBSTITUICAOANEXOHISTORICO table. That table holds attachment data together with who
 * made the replacement and when. Each step builds its SQL for Postgres or Oracle according to
 * ddlUtil and sends it to the executor in its own call. So if the second step fails, the first
 * step's statement has already been sent.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao391 extends AtualizacaoDeBancoBase {
	
    public Atualizacao391(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        alterarProcessoAnexo();
        criarTabelaSubstituicaoAnexoHistorico();
    }

   
    /**
     * The new column defaults to TRUE on Postgres and to 1 on Oracle, which stores the value as
     * NUMBER(1). Existing attachment rows therefore start with the true value.
     */
    private void alterarProcessoAnexo() {
        StringBuilder sql = new StringBuilder();

        if (ddlUtil.ehBancoPostgres()) {
            sql.append("ALTER TABLE PROCESSOANEXO ADD COLUMN VISUALIZAWEB BOOLEAN DEFAULT TRUE;");
        }

        if (ddlUtil.ehBancoOracle()) {
            sql.append("ALTER TABLE PROCESSOANEXO ADD VISUALIZAWEB NUMBER(1) DEFAULT 1;");
        }

        executor.executar(sql);
    }


    /**
     * Creates the history table without IF NOT EXISTS, so running this step against a database
     * that already has the table makes the CREATE fail.
     */
    private void criarTabelaSubstituicaoAnexoHistorico() {
        StringBuilder sql = new StringBuilder();

        if (ddlUtil.ehBancoPostgres()) {
            // Only the primary key and the NOT NULL columns constrain rows here. No foreign keys
            // are declared, so the id columns are not checked against PROCESSO or PROCESSOANEXO.
            sql.append("CREATE TABLE SUBSTITUICAOANEXOHISTORICO (")
               .append("IDPROCESSOANEXOHISTORICO VARCHAR(36) PRIMARY KEY, ")
               .append("IDCLIENTE VARCHAR(36) NOT NULL, ")
               .append("IDPROCESSO VARCHAR(36) NOT NULL, ")
               .append("IDPROCESSOANEXO VARCHAR(36) NOT NULL, ")
               .append("NOMEARQUIVO VARCHAR(255) NOT NULL, ")
               .append("NOMEVERDADEIROARQUIVO VARCHAR(255) NOT NULL, ")
               .append("MIME VARCHAR(100) NOT NULL, ")
               .append("OCORRENCIA INTEGER, ")
               .append("DESCRICAO VARCHAR(255), ")
               .append("MOTIVO VARCHAR(255), ")
               .append("NUMEROANEXO INTEGER, ")
               .append("FASEETAPA VARCHAR(100), ")
               .append("ASSINADOR VARCHAR(255), ")
               .append("VISUALIZAWEB BOOLEAN DEFAULT TRUE, ")
               .append("TIPOFLUXOPROCESSO VARCHAR(100), ")
               .append("USUARIOSUBSTITUICAO VARCHAR(36), ")
               .append("NOMEUSUARIOSUBST VARCHAR(255), ")
               .append("DATASUBSTITUICAO TIMESTAMP")
               .append(");");
        }


        // The Oracle form uses VARCHAR2 for text and NUMBER(10) for integers, NUMBER(1) with
        // default 1 for VISUALIZAWEB, and DATE for DATASUBSTITUICAO where Postgres uses TIMESTAMP.
        if (ddlUtil.ehBancoOracle()) {
            sql.append("CREATE TABLE SUBSTITUICAOANEXOHISTORICO (")
               .append("IDPROCESSOANEXOHISTORICO VARCHAR2(36) PRIMARY KEY, ")
               .append("IDCLIENTE VARCHAR2(36) NOT NULL, ")
               .append("IDPROCESSO VARCHAR2(36) NOT NULL, ")
               .append("IDPROCESSOANEXO VARCHAR2(36) NOT NULL, ")
               .append("NOMEARQUIVO VARCHAR2(255) NOT NULL, ")
               .append("NOMEVERDADEIROARQUIVO VARCHAR2(255) NOT NULL, ")
               .append("MIME VARCHAR2(100) NOT NULL, ")
               .append("OCORRENCIA NUMBER(10), ")
               .append("DESCRICAO VARCHAR2(255), ")
               .append("MOTIVO VARCHAR2(255), ")
               .append("NUMEROANEXO NUMBER(10), ")
               .append("FASEETAPA VARCHAR2(100), ")
               .append("ASSINADOR VARCHAR2(255), ")
               .append("VISUALIZAWEB NUMBER(1) DEFAULT 1, ")
               .append("TIPOFLUXOPROCESSO VARCHAR2(100), ")
               .append("USUARIOSUBSTITUICAO VARCHAR2(36), ")
               .append("NOMEUSUARIOSUBST VARCHAR2(255), ")
               .append("DATASUBSTITUICAO DATE")
               .append(")");
        }

        executor.executar(sql);
    }
    
}
