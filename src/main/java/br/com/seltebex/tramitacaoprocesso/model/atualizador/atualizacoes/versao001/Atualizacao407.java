/*
 * Adds the boolean ISMAILGRID column to CONFIGEMAIL with a default of false.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao407 extends AtualizacaoDeBancoBase {

    public Atualizacao407(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        atualizarTabelaConfigEmail();
    }

    private void atualizarTabelaConfigEmail() {
        StringBuilder sql = new StringBuilder();

        // IF NOT EXISTS makes the step repeatable. The default gives existing configuration rows
        // false rather than NULL.
        sql.append(" ALTER TABLE CONFIGEMAIL ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS ISMAILGRID BOOLEAN DEFAULT false; ");

        executor.executar(sql);
    }
}
