/*
 * Adds a nullable CODIGOORGAO integer column to LOCAL with a single ALTER TABLE statement, which
 * the inherited executor runs.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao086 extends AtualizacaoDeBancoBase {

    public Atualizacao086(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE LOCAL ");

        // Existing rows get null until CODIGOORGAO is filled from CODIGO and then made NOT NULL.
        sql.append(" ADD " + ddlUtil.getAddColumn() + " CODIGOORGAO INTEGER ");

        executor.executar(sql);
    }

}
