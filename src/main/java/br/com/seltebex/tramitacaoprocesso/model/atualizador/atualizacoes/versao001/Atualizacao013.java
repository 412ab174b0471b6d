/*
 * Sets FISCAL to 'N' on every PESSOA row, since there is no WHERE clause. This way existing rows
 * have a value before Atualizacao016 marks the column non-null.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao013 extends AtualizacaoDeBancoBase {

    public Atualizacao013(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE PESSOA SET FISCAL = 'N' ");
        executor.executar(sql);
    }

}
