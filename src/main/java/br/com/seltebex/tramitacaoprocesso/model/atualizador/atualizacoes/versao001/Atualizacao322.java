/*
 * Adds integracaoTransparencia, a required integer, to TIPOFLUXOPROCESSO.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao322 extends AtualizacaoDeBancoBase {

    public Atualizacao322(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE TIPOFLUXOPROCESSO ");
        // Default 0 fills existing rows so NOT NULL holds, and PostgreSQL folds the unquoted
        // mixed-case name to lower case.
        sql.append("   ADD COLUMN integracaoTransparencia INTEGER NOT NULL DEFAULT 0 ");

        executor.executar(sql);
    }

}
