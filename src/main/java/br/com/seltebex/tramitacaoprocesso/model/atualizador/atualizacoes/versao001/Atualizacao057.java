/*
 * Adds a nullable HASHANEXOASSINADO VARCHAR(250) column to PROCESSOANEXO. Atualizacao060 copies it
 * into PROCESSOANEXOASSINATURA and Atualizacao066 drops it, so both of those steps depend on this
 * one.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao057 extends AtualizacaoDeBancoBase {

    public Atualizacao057(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PROCESSOANEXO ADD "+ddlUtil.getAddColumn()+" HASHANEXOASSINADO VARCHAR(250) ");
        executor.executar(sql);
    }

}
