/*
 * Renames DOCUMENTO's NOMEARQUIVOLOCAL column to NOMEARQUIVO and adds a nullable
 * NOMEARQUIVOORIGINAL column of up to 250 characters.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao298 extends AtualizacaoDeBancoBase {

    public Atualizacao298(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE DOCUMENTO RENAME " + ddlUtil.getAddColumn() + " NOMEARQUIVOLOCAL TO NOMEARQUIVO; ");
        // The column is declared NULL, so existing documents get no original name and no default
        // is needed.
        sql.append(" ALTER TABLE DOCUMENTO ADD COLUMN NOMEARQUIVOORIGINAL VARCHAR(250) NULL ");

        executor.executar(sql);
    }

}
