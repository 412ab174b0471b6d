/*
 * Adds an optional IDPROCESSOOCORRENCIA column to PROCESSOANEXOASSINATURA, with a foreign key from
 * it to PROCESSOOCORRENCIA. Both are done in one ALTER TABLE with two comma-separated actions.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao274 extends AtualizacaoDeBancoBase {

    public Atualizacao274(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE PROCESSOANEXOASSINATURA ");
        // The column allows NULL so existing rows stay valid, and the foreign key does not check
        // NULL values.
        sql.append("   ADD COLUMN IDPROCESSOOCORRENCIA " + ddlUtil.getUUID() + " NULL, ");
        sql.append("   ADD CONSTRAINT FK_PROCANEXOASSINATURA_PROCESSOOCORRENCIA FOREIGN KEY (IDPROCESSOOCORRENCIA) REFERENCES PROCESSOOCORRENCIA(IDPROCESSOOCORRENCIA) ");

        executor.executar(sql);
    }
}
