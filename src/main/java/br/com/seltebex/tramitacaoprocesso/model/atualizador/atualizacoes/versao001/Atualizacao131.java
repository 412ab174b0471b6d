/*
 * Drops column COMPLEMENTO from PESSOA along with its data. Like the other PESSOA drops, it is a
 * single ALTER TABLE statement built into a StringBuilder.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao131 extends AtualizacaoDeBancoBase {

    public Atualizacao131(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE PESSOA DROP COLUMN COMPLEMENTO ");

        executor.executar(sql);
    }
}
