/*
 * Drops the nullable VARCHAR(255) column ORGAO from LOCALREFSCP, discarding the text values that
 * Atualizacao109 copied over from LOCAL.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao117 extends AtualizacaoDeBancoBase {

    public Atualizacao117(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE LOCALREFSCP DROP COLUMN ORGAO ");

        executor.executar(sql);
    }
}
