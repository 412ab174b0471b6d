/*
 * Sets EFETIVADO to 1 on every existing PROCESSO row, since there is no WHERE clause. This leaves
 * no nulls, so Atualizacao075 can make the column NOT NULL.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao074 extends AtualizacaoDeBancoBase {

    public Atualizacao074(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE PROCESSO SET EFETIVADO = 1 ");
        executor.executar(sql);
    }

}
