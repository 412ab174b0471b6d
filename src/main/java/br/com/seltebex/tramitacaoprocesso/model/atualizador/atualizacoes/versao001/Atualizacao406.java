/*
 * Clears the IDMESAVIRTUALPASTA link on DOCUMENTO rows that have an exclusion date.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao406 extends AtualizacaoDeBancoBase {

    public Atualizacao406(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        atualizarTabelaDocumento();
    }

    private void atualizarTabelaDocumento() {
        StringBuilder sql = new StringBuilder();

        sql.append("UPDATE DOCUMENTO ");
        sql.append("SET IDMESAVIRTUALPASTA = NULL ");
        // Rows whose DATAEXCLUSAO is NULL keep their folder. A rerun only sets already-null values
        // to NULL again.
        sql.append("WHERE DATAEXCLUSAO IS NOT NULL ");

        executor.executar(sql);
    }
}
