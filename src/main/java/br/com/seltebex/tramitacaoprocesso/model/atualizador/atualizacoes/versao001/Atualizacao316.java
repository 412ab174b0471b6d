/*
 * Removes SIGILORECEBE from PARAMETRO along with its values; nothing here restores them, and any
 * SQL that still names the column fails.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao316 extends AtualizacaoDeBancoBase {

    public Atualizacao316(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PARAMETRO ");
        sql.append("   DROP COLUMN SIGILORECEBE ");
        executor.executar(sql);
    }

}
