/*
 * Adds a nullable ACEITEELETRONICO integer column to PROCESSO with one ALTER TABLE statement,
 * which the inherited executor runs.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao083 extends AtualizacaoDeBancoBase {

    public Atualizacao083(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE PROCESSO ");

        // Existing PROCESSO rows get null here, so a later step has to set a value where one is
        // needed.
        sql.append(" ADD " + ddlUtil.getAddColumn() + " ACEITEELETRONICO INTEGER ");

        executor.executar(sql);
    }

}
