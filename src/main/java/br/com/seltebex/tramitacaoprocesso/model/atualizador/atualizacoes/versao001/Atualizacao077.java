/*
 * Adds a nullable RG VARCHAR(50) column to PESSOA, using the same ADD pattern as Atualizacao076.
 * No default is given, so existing rows hold null in it.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao077 extends AtualizacaoDeBancoBase {

    public Atualizacao077(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PESSOA ADD " + ddlUtil.getAddColumn() + " RG VARCHAR(50) ");
        executor.executar(sql);
    }
}
