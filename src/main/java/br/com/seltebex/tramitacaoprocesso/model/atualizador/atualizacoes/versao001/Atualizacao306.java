/*
 * Adds LOCALBACKUP to PARAMETRO as a nullable column of up to 250 characters; existing rows get
 * NULL because no default is given.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao306 extends AtualizacaoDeBancoBase {

    public Atualizacao306(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PARAMETRO");
        sql.append(" ADD COLUMN LOCALBACKUP VARCHAR(250); ");
        executor.executar(sql);
    }

}
