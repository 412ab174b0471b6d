/*
 * Adds four nullable columns to DOCUMENTO: an exclusion justification, plus the cancelling user,
 * cancellation date and cancellation justification. They are sent as one semicolon-separated
 * batch.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao402 extends AtualizacaoDeBancoBase {

    public Atualizacao402(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        alterarTabelaDocumento();
    }

    private void alterarTabelaDocumento() {
        StringBuilder sql = new StringBuilder();

        // IF NOT EXISTS on every column keeps the batch rerunnable. None of the columns has a
        // default, so existing rows get NULL in all four.
        sql.append(" ALTER TABLE DOCUMENTO ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS JUSTIFICATIVAEXCLUSAO VARCHAR(500); ");
        sql.append(" ALTER TABLE DOCUMENTO ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS IDUSUARIOCANCELAMENTO CHAR(36); ");
        sql.append(" ALTER TABLE DOCUMENTO ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS DATACANCELAMENTO TIMESTAMP; ");
        sql.append(" ALTER TABLE DOCUMENTO ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS JUSTIFICATIVACANCELAMENTO VARCHAR(500); ");

        executor.executar(sql);
    }
}
