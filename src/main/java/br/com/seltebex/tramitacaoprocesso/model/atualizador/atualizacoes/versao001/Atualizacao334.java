/*
 * Backfills DATAFINALIZACAO from DATAATUALIZACAO for every processo with FINALIZADO = 'S'.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao334 extends AtualizacaoDeBancoBase {

    public Atualizacao334(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        // The subquery reads the same table, so it picks the same rows as filtering on FINALIZADO
        // directly. A finalized row whose DATAATUALIZACAO is null keeps a null finalization date,
        // and rows with FINALIZADO other than 'S' are left as they are.
        sql.append(" UPDATE PROCESSO SET DATAFINALIZACAO = DATAATUALIZACAO ");
        sql.append(" WHERE IDPROCESSO IN ( ");
        sql.append(" 	SELECT IDPROCESSO FROM PROCESSO WHERE FINALIZADO = 'S' ");
        sql.append(" ) ");
        executor.executar(sql);
    }
}
