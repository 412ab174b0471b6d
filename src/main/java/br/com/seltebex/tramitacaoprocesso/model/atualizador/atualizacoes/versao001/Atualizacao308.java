/*
 * Adds DIABACKUP to PARAMETRO as a nullable VARCHAR(20); existing rows hold NULL, and the database
 * rejects values longer than 20 characters.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao308 extends AtualizacaoDeBancoBase {

    public Atualizacao308(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PARAMETRO");
        sql.append(" ADD COLUMN DIABACKUP VARCHAR(20); ");
        executor.executar(sql);
    }

}
