/*
 * Adds a nullable INTEGER column ARQUIVOPUBLICO to PROCESSO through the shared executor, with ADD
 * followed by whatever ddlUtil.getAddColumn() returns.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao207 extends AtualizacaoDeBancoBase {

    public Atualizacao207(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        
        // Without a default, rows already in PROCESSO hold NULL here.
        sql.append(" ALTER TABLE PROCESSO ADD " + ddlUtil.getAddColumn() + " ARQUIVOPUBLICO INTEGER ");

        executor.executar(sql);
    }

}
