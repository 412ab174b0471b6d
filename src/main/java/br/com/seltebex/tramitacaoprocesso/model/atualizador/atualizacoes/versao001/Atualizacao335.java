/*
 * Adds the nullable dataVisualizado timestamp to DOCUMENTOASSINATURA, so existing rows get null.
 * The single statement goes through the inherited executor when processar runs.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao335 extends AtualizacaoDeBancoBase {

    public Atualizacao335(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE DOCUMENTOASSINATURA ");
        sql.append("   ADD COLUMN dataVisualizado TIMESTAMP NULL ");
        executor.executar(sql);
    }
}
