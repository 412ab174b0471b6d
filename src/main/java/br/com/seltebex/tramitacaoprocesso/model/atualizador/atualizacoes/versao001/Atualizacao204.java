/*
 * Adds a TIMESTAMP column DATAACEITEELETRONICO to PROCESSO, NULL on existing rows. Atualizacao205
 * removes it again, so a database brought past both updates has no such column.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao204 extends AtualizacaoDeBancoBase {

    public Atualizacao204(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PROCESSO ADD " + ddlUtil.getAddColumn() + " DATAACEITEELETRONICO TIMESTAMP ");
        executor.executar(sql);
    }
}
