/*
 * Adds three columns to DOCUMENTOCOMPARTILHADO and then indexes six of its columns. processar
 * calls adicionarColunas before criarIndices, and that order is required. Two of the indexes cover
 * IDMESAVIRTUALGAVETA and IDMESAVIRTUALPASTA, which exist only after the columns are added. Each
 * column goes in its own executor call, while the indexes go as one batch whose text depends on
 * the database.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao411 extends AtualizacaoDeBancoBase {

    public Atualizacao411(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        adicionarColunas();
        criarIndices();
    }

    private void adicionarColunas() {
        StringBuilder sql = new StringBuilder();

        // The new columns have no default, so existing rows get NULL in all three.
        sql.append(" ALTER TABLE DOCUMENTOCOMPARTILHADO ADD " + ddlUtil.getAddColumn() + " NIVELCOMPARTILHAMENTO " + ddlUtil.getVarchar(20) + "; ");
        executor.executar(sql);

        // A fresh builder is made for each statement so that each executor call receives exactly
        // one ALTER.
        sql = new StringBuilder();
        sql.append(" ALTER TABLE DOCUMENTOCOMPARTILHADO ADD " + ddlUtil.getAddColumn() + " IDMESAVIRTUALGAVETA " + ddlUtil.getUUID() + "; ");
        executor.executar(sql);

        sql = new StringBuilder();
        sql.append(" ALTER TABLE DOCUMENTOCOMPARTILHADO ADD " + ddlUtil.getAddColumn() + " IDMESAVIRTUALPASTA " + ddlUtil.getUUID() + "; ");
        executor.executar(sql);
    }

    private void criarIndices() {
        StringBuilder sql = new StringBuilder();

        // Postgres accepts CREATE INDEX IF NOT EXISTS, so an index that is already present is
        // skipped.
        if (ddlUtil.ehBancoPostgres()) {
            sql.append(" CREATE INDEX IF NOT EXISTS IDX_DOCCOMP_PESSOA ON DOCUMENTOCOMPARTILHADO(IDPESSOA); ");
            sql.append(" CREATE INDEX IF NOT EXISTS IDX_DOCCOMP_CRIADOR ON DOCUMENTOCOMPARTILHADO(IDUSUARIOCRIADOR); ");
            sql.append(" CREATE INDEX IF NOT EXISTS IDX_DOCCOMP_PRAZO ON DOCUMENTOCOMPARTILHADO(DATAPRAZOACESSO); ");
            sql.append(" CREATE INDEX IF NOT EXISTS IDX_DOCCOMP_DOCUMENTO ON DOCUMENTOCOMPARTILHADO(IDDOCUMENTO); ");
            sql.append(" CREATE INDEX IF NOT EXISTS IDX_DOCCOMP_PASTA ON DOCUMENTOCOMPARTILHADO(IDMESAVIRTUALPASTA); ");
            sql.append(" CREATE INDEX IF NOT EXISTS IDX_DOCCOMP_GAVETA ON DOCUMENTOCOMPARTILHADO(IDMESAVIRTUALGAVETA); ");
        }

        // The Oracle statements have no IF NOT EXISTS and use the same six index names and columns
        // as the Postgres branch.
        if (ddlUtil.ehBancoOracle()) {
            sql.append(" CREATE INDEX IDX_DOCCOMP_PESSOA ON DOCUMENTOCOMPARTILHADO(IDPESSOA); ");
            sql.append(" CREATE INDEX IDX_DOCCOMP_CRIADOR ON DOCUMENTOCOMPARTILHADO(IDUSUARIOCRIADOR); ");
            sql.append(" CREATE INDEX IDX_DOCCOMP_PRAZO ON DOCUMENTOCOMPARTILHADO(DATAPRAZOACESSO); ");
            sql.append(" CREATE INDEX IDX_DOCCOMP_DOCUMENTO ON DOCUMENTOCOMPARTILHADO(IDDOCUMENTO); ");
            sql.append(" CREATE INDEX IDX_DOCCOMP_PASTA ON DOCUMENTOCOMPARTILHADO(IDMESAVIRTUALPASTA); ");
            sql.append(" CREATE INDEX IDX_DOCCOMP_GAVETA ON DOCUMENTOCOMPARTILHADO(IDMESAVIRTUALGAVETA); ");
        }

        // If neither database check holds, the builder is still empty when it is executed.
        executor.executar(sql);
    }
}
