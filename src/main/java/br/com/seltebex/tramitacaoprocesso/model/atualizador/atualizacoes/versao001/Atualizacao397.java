/*
 * Creates the LOG_ASSINATURA table, choosing a Postgres or Oracle definition through ddlUtil. Each
 * row is keyed by IDASSINATURALOG and holds person and document ids, a STATUS of up to 10
 * characters and a creation time. Each helper builds its own CREATE TABLE and sends it to the
 * executor itself.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao397 extends AtualizacaoDeBancoBase {

    public Atualizacao397(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        if (ddlUtil.ehBancoPostgres()) {
            criarTabelaLogAssinaturaPostgres();
        }

        if (ddlUtil.ehBancoOracle()) {
            criarTabelaLogAssinaturaOracle();
        }

        executor.executar(sql);
    }

    /**
     * Postgres version: the primary key is declared inline on IDASSINATURALOG, and DATACRIACAO is
     * filled with CURRENT_TIMESTAMP when an insert leaves it out.
     */
    private void criarTabelaLogAssinaturaPostgres() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE LOG_ASSINATURA ( ");
        sql.append("    IDASSINATURALOG VARCHAR(36) PRIMARY KEY, ");
        sql.append("    IDPESSOA VARCHAR(36) NOT NULL, ");
        sql.append("    CODPESSOA INTEGER, ");
        sql.append("    IDDOCUMENTO VARCHAR(36) NOT NULL, ");
        sql.append("    STATUS VARCHAR(10) NOT NULL, ");
        sql.append("    DATACRIACAO TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ");
        sql.append(")");

        executor.executar(sql);
    }

    /**
     * Oracle version: the key is a named table constraint, LOG_ASSINATURA_PK. STATUS uses
     * VARCHAR2(10 CHAR), so its limit counts characters rather than bytes. DATACRIACAO defaults to
     * SYSTIMESTAMP, with DEFAULT placed before NOT NULL as Oracle's column syntax expects.
     */
    private void criarTabelaLogAssinaturaOracle() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE LOG_ASSINATURA ( ");
        sql.append("    IDASSINATURALOG VARCHAR(36) NOT NULL, ");
        sql.append("    IDPESSOA VARCHAR(36) NOT NULL, ");
        sql.append("    CODPESSOA NUMBER(10), ");
        sql.append("    IDDOCUMENTO VARCHAR(36) NOT NULL, ");
        sql.append("    STATUS VARCHAR2(10 CHAR) NOT NULL, ");
        sql.append("    DATACRIACAO TIMESTAMP DEFAULT SYSTIMESTAMP NOT NULL, ");
        sql.append("    CONSTRAINT LOG_ASSINATURA_PK PRIMARY KEY (IDASSINATURALOG) ");
        sql.append(")");

        executor.executar(sql);
    }
}
