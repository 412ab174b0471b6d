/*
 * Sets EXERCICIO to 1900 on every LOCAL row. There is no WHERE clause, so all existing rows end up
 * with this one value before the column is made NOT NULL.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao100 extends AtualizacaoDeBancoBase {

    public Atualizacao100(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        sql.append(" UPDATE LOCAL SET EXERCICIO = 1900 ");

        executor.executar(sql);
    }

}
