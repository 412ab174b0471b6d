/*
 * Drops the nullable VARCHAR(255) column LOCAL from LOCALREFSCP. The name matches the dropped
 * table LOCAL, but here it refers only to this column.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao115 extends AtualizacaoDeBancoBase {

    public Atualizacao115(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE LOCALREFSCP DROP COLUMN LOCAL ");

        executor.executar(sql);
    }
}
