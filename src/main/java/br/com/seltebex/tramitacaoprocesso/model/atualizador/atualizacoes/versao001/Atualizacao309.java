/*
 * Links PROCESSO to MESAVIRTUALPASTA with one ALTER TABLE that adds both the nullable
 * IDMESAVIRTUALPASTA column and its foreign key.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao309 extends AtualizacaoDeBancoBase {

    public Atualizacao309(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PROCESSO ");
        sql.append("\tADD COLUMN IDMESAVIRTUALPASTA " + ddlUtil.getUUID() + " NULL, ");
        // Existing PROCESSO rows get NULL in the new column, which the foreign key accepts; any
        // non-null value must match an existing MESAVIRTUALPASTA key.
        sql.append("    ADD CONSTRAINT FK_PROCESSO_MESAVIRTUALPASTA FOREIGN KEY (IDMESAVIRTUALPASTA) REFERENCES MESAVIRTUALPASTA(IDMESAVIRTUALPASTA) ");
        executor.executar(sql);
    }

}
