/*
 * Drops column TIPO and its data from PESSOA by sending one ALTER TABLE statement through the
 * executor inherited from AtualizacaoDeBancoBase.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao126 extends AtualizacaoDeBancoBase {

    public Atualizacao126(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE PESSOA DROP COLUMN TIPO ");

        executor.executar(sql);
    }
}
