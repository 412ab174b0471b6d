/*
 * Copies CODIGO into CODIGOUNIDADE for every LOCAL row. With no WHERE clause, any value already
 * stored in CODIGOUNIDADE is replaced.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao094 extends AtualizacaoDeBancoBase {

    public Atualizacao094(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        // The column is filled here so that the NOT NULL step for CODIGOUNIDADE can succeed.
        sql.append(" UPDATE LOCAL SET CODIGOUNIDADE = CODIGO ");

        executor.executar(sql);
    }

}
