/*
 * Drops foreign-key constraint FK_LOCALTRAM_LOCAL from LOCALTRAMITACAO. A table that is still
 * referenced by a foreign key generally cannot be dropped, as Atualizacao112 does with LOCAL.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao110 extends AtualizacaoDeBancoBase {

    public Atualizacao110(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE LOCALTRAMITACAO DROP CONSTRAINT FK_LOCALTRAM_LOCAL; ");

        executor.executar(sql);
    }
}
