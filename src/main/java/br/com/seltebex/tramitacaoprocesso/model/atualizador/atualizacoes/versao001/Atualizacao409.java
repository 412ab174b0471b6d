/*
 * Adds a nullable NOMEARQLOCAL VARCHAR(100) column to DOCUMENTOASSINATURA, and skips it if the
 * column is already there.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao409 extends AtualizacaoDeBancoBase {

    public Atualizacao409(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        // No default is given, so existing signature rows get NULL.
        sql.append(" ALTER TABLE DOCUMENTOASSINATURA ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS NOMEARQLOCAL VARCHAR(100); ");

        executor.executar(sql);
    }
}
