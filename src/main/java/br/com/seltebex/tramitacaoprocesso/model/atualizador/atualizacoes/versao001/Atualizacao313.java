/*
 * Adds PERMITESIGILOPARCIAL to PARAMETRO as a required INTEGER. The DEFAULT 0 lets NOT NULL hold
 * on rows already present, which would otherwise make the change fail.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao313 extends AtualizacaoDeBancoBase {

    public Atualizacao313(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PARAMETRO ");
        sql.append("   ADD COLUMN PERMITESIGILOPARCIAL INTEGER NOT NULL DEFAULT 0 ");
        executor.executar(sql);
    }

}
