/*
 * Adds a nullable INSCRICAOESTADUAL column of up to 50 characters to PESSOA with one ALTER TABLE
 * statement, which the inherited executor runs.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao080 extends AtualizacaoDeBancoBase {

    public Atualizacao080(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE PESSOA ");

        // The ADD clause takes its keyword fragment from ddlUtil.getAddColumn(), so the syntax
        // follows the active database.
        sql.append(" ADD " + ddlUtil.getAddColumn() + " INSCRICAOESTADUAL VARCHAR(50) ");

        executor.executar(sql);
    }

}
