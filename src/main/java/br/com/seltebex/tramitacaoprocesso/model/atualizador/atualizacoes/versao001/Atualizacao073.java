/*
 * Adds EFETIVADO INTEGER to PROCESSO as a nullable column, because existing rows have no value
 * yet. Atualizacao074 sets the value and Atualizacao075 then makes it NOT NULL.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao073 extends AtualizacaoDeBancoBase {

    public Atualizacao073(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PROCESSO ADD "+ddlUtil.getAddColumn()+" EFETIVADO INTEGER ");
        executor.executar(sql);
    }

}
