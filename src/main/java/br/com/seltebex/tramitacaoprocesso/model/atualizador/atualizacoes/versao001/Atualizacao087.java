/*
 * Adds a nullable CODIGOUNIDADE integer column to LOCAL with a single ALTER TABLE statement, which
 * the inherited executor runs.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao087 extends AtualizacaoDeBancoBase {

    public Atualizacao087(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE LOCAL ");

        // Existing rows get null until CODIGOUNIDADE is filled from CODIGO and then made NOT NULL.
        sql.append(" ADD " + ddlUtil.getAddColumn() + " CODIGOUNIDADE INTEGER ");

        executor.executar(sql);
    }

}
