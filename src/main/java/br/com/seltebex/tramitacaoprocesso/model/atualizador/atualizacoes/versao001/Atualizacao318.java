/*
 * Adds the nullable QUEMRECEBEPROCESSOSIGILOSO column, up to 50 characters, to TIPOFLUXOPROCESSO
 * through the inherited executor.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao318 extends AtualizacaoDeBancoBase {

    public Atualizacao318(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE TIPOFLUXOPROCESSO ");
        // With NULL and no default, existing rows stay empty here, so readers must handle a
        // missing value; Atualizacao331 later indexes this column.
        sql.append("   ADD COLUMN QUEMRECEBEPROCESSOSIGILOSO VARCHAR(50) NULL ");

        executor.executar(sql);
    }

}
