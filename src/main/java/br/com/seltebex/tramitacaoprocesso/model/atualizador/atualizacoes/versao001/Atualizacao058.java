/*
 * Adds a nullable CODIGO INTEGER column to PROCESSOANEXO. Atualizacao060 copies it into the NOT
 * NULL CODIGO column of PROCESSOANEXOASSINATURA, so every copied row needs a value here.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao058 extends AtualizacaoDeBancoBase {

    public Atualizacao058(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PROCESSOANEXO ADD "+ddlUtil.getAddColumn()+" CODIGO INTEGER ");
        executor.executar(sql);
    }

}
