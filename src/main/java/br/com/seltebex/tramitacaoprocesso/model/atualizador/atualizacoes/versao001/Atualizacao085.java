/*
 * Adds a nullable CODIGOLOCALEXERCICIO integer column to the LOCAL table with one ALTER TABLE
 * statement, which the inherited executor runs.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao085 extends AtualizacaoDeBancoBase {

    public Atualizacao085(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE LOCAL ");

        // The column starts out null for every existing row, which is what the later copy from
        // CODIGO fills in.
        sql.append(" ADD " + ddlUtil.getAddColumn() + " CODIGOLOCALEXERCICIO INTEGER ");

        executor.executar(sql);
    }

}
