/*
 * Adds a nullable ASSINATURA column to PROCESSOANEXO, typed by ddlUtil.getBlob(). Atualizacao060
 * later copies it into PROCESSOANEXOASSINATURA, and Atualizacao067 drops it again.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao056 extends AtualizacaoDeBancoBase {

    public Atualizacao056(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PROCESSOANEXO ADD "+ddlUtil.getAddColumn()+" ASSINATURA "+ddlUtil.getBlob()+" ");
        executor.executar(sql);
    }

}
