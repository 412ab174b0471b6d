/*
 * Drops the indexes IDX_DOCCOMP_GAVETA and IDX_DOCCOMP_PASTA and creates two composite indexes on
 * DOCUMENTOCOMPARTILHADO. Each new index leads with the drawer or folder id, followed by
 * NIVELCOMPARTILHAMENTO, IDPESSOA and IDUSUARIOCRIADOR. Every statement for the detected database
 * goes into one builder, which is handed to the executor in a single call.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao414 extends AtualizacaoDeBancoBase {

    public Atualizacao414(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        final var sql = new StringBuilder();

        // Postgres uses IF EXISTS and IF NOT EXISTS, so a rerun skips an index that is already
        // gone or already created; the Oracle statements below carry no such clauses.
        if (ddlUtil.ehBancoPostgres()) {
            sql.append(" DROP INDEX IF EXISTS IDX_DOCCOMP_GAVETA; ");
            sql.append(" DROP INDEX IF EXISTS IDX_DOCCOMP_PASTA; ");

            sql.append(" CREATE INDEX IF NOT EXISTS IDX_DOCCOMP_NIVEL_GAVETA ON DOCUMENTOCOMPARTILHADO (IDMESAVIRTUALGAVETA, NIVELCOMPARTILHAMENTO, IDPESSOA, IDUSUARIOCRIADOR); ");
            sql.append(" CREATE INDEX IF NOT EXISTS IDX_DOCCOMP_NIVEL_PASTA ON DOCUMENTOCOMPARTILHADO (IDMESAVIRTUALPASTA, NIVELCOMPARTILHAMENTO, IDPESSOA, IDUSUARIOCRIADOR); ");
        }

        if (ddlUtil.ehBancoOracle()) {
            sql.append(" DROP INDEX IDX_DOCCOMP_GAVETA; ");
            sql.append(" DROP INDEX IDX_DOCCOMP_PASTA; ");

            sql.append(" CREATE INDEX IDX_DOCCOMP_NIVEL_GAVETA ON DOCUMENTOCOMPARTILHADO (IDMESAVIRTUALGAVETA, NIVELCOMPARTILHAMENTO, IDPESSOA, IDUSUARIOCRIADOR); ");
            sql.append(" CREATE INDEX IDX_DOCCOMP_NIVEL_PASTA ON DOCUMENTOCOMPARTILHADO (IDMESAVIRTUALPASTA, NIVELCOMPARTILHAMENTO, IDPESSOA, IDUSUARIOCRIADOR); ");
        }
        executor.executar(sql);
    }
}
