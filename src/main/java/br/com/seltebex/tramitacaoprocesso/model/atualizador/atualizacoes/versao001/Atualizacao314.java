/*
 * Removes the SIGILO column from PARAMETRO; its stored values are lost, and any SQL that still
 * names SIGILO fails once this has run.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao314 extends AtualizacaoDeBancoBase {

    public Atualizacao314(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PARAMETRO ");
        sql.append("   DROP COLUMN SIGILO ");
        executor.executar(sql);
    }

}
