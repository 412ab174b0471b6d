/*
 * Adds NIVELPADES, a VARCHAR(10) column defaulting to 'N', to both DOCUMENTO and PROCESSOANEXO in
 * one batch.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao403 extends AtualizacaoDeBancoBase {

    public Atualizacao403(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        alterarTabelaDocumento();
    }

    private void alterarTabelaDocumento() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE DOCUMENTO ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS NIVELPADES VARCHAR(10) DEFAULT 'N'; ");
        // Both tables get the same column and the same default. Atualizacao413 later sets any
        // NULLs left in these columns to 'N'.
        sql.append(" ALTER TABLE PROCESSOANEXO ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS NIVELPADES VARCHAR(10) DEFAULT 'N'; ");

        executor.executar(sql);
    }
}
