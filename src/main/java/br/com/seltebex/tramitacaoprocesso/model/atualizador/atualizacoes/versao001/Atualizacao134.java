/*
 * Drops column ESTADO from PESSOA, the last of the ten PESSOA column drops that began with CEP.
 * Its values are discarded.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao134 extends AtualizacaoDeBancoBase {

    public Atualizacao134(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE PESSOA DROP COLUMN ESTADO ");

        executor.executar(sql);
    }
}
