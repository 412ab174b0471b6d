/*
 * Adds the one-character flag column obrigaanexo to etapaprocesso.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao296 extends AtualizacaoDeBancoBase {

    public Atualizacao296(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE etapaprocesso ");
        // The DEFAULT 'N' gives existing rows a value. Without it, a NOT NULL column could not be
        // added to a table that already has rows.
        sql.append("   ADD COLUMN obrigaanexo VARCHAR(1) NOT NULL DEFAULT 'N' ");

        executor.executar(sql);
    }

}
