/*
 * Makes ASSINATURAPENDENTE.IDDOCUMENTOASSINATURA accept nulls, using the Postgres DROP NOT NULL
 * form or the Oracle MODIFY ... NULL form as chosen by the inherited ddlUtil.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao415 extends AtualizacaoDeBancoBase {

    public Atualizacao415(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        final var sql = new StringBuilder();

        if (ddlUtil.ehBancoPostgres()) {
            sql.append(" ALTER TABLE ASSINATURAPENDENTE ALTER COLUMN IDDOCUMENTOASSINATURA DROP NOT NULL; ");
        }

        // On a database that is neither of these, nothing is appended, and an empty builder still
        // reaches executar.
        if (ddlUtil.ehBancoOracle()) {
            sql.append(" ALTER TABLE ASSINATURAPENDENTE MODIFY (IDDOCUMENTOASSINATURA NULL); ");
        }
        executor.executar(sql);
    }
}
