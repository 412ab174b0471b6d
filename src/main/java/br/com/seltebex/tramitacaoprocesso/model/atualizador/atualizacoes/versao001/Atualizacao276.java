/*
 * Adds two optional VARCHAR(50) columns to CONFIGEMAIL for reCAPTCHA site and secret keys, using
 * one ALTER TABLE with two ADD COLUMN actions. The database rejects values longer than 50
 * characters.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao276 extends AtualizacaoDeBancoBase {

    public Atualizacao276(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE CONFIGEMAIL ");
        sql.append("   ADD COLUMN RECAPTCHASITEKEY VARCHAR(50) NULL, ");
        sql.append("   ADD COLUMN RECAPTCHASECRETKEY VARCHAR(50) NULL ");

        executor.executar(sql);
    }
}
