/*
 * Drops the NOT NULL integer column CODIGOORGAO from LOCALREFSCP, so inserts into the table no
 * longer have to supply a value for it.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao116 extends AtualizacaoDeBancoBase {

    public Atualizacao116(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE LOCALREFSCP DROP COLUMN CODIGOORGAO ");

        executor.executar(sql);
    }
}
