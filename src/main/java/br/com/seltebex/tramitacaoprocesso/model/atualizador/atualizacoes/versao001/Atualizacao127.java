/*
 * Drops column CPFCNPJ from PESSOA. Its values are gone once this runs, so any data still needed
 * must be copied out by an earlier update.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao127 extends AtualizacaoDeBancoBase {

    public Atualizacao127(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE PESSOA DROP COLUMN CPFCNPJ ");

        executor.executar(sql);
    }
}
