/*
 * Adds a nullable EXERCICIO integer column to PROCESSO with one ALTER TABLE statement, which the
 * inherited executor runs.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao103 extends AtualizacaoDeBancoBase {

    public Atualizacao103(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE PROCESSO ");

        // Existing rows get null until EXERCICIO is derived from DATACRIACAO and then made NOT
        // NULL.
        sql.append(" ADD " + ddlUtil.getAddColumn() + " EXERCICIO INTEGER ");

        executor.executar(sql);
    }

}
