/*
 * Adds a nullable NOMEFANTASIA VARCHAR(250) column to PESSOA and runs it through the inherited
 * executor. The text from ddlUtil.getAddColumn() is placed between ADD and the column name.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao076 extends AtualizacaoDeBancoBase {

    public Atualizacao076(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PESSOA ADD " + ddlUtil.getAddColumn() + " NOMEFANTASIA VARCHAR(250) ");
        executor.executar(sql);
    }
}
