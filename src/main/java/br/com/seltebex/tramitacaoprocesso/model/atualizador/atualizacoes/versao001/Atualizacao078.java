/*
 * Adds a nullable DATANASCIMENTO timestamp column to the PESSOA table with one ALTER TABLE
 * statement, which the inherited executor runs. Existing rows are left without a value.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao078 extends AtualizacaoDeBancoBase {

    public Atualizacao078(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE PESSOA ");

        // The text from ddlUtil.getAddColumn() goes between ADD and the column name, so this part
        // of the syntax can differ by database.
        sql.append(" ADD " + ddlUtil.getAddColumn() + " DATANASCIMENTO TIMESTAMP ");

        executor.executar(sql);
    }

}
