/*
 * Adds TRAMITACAOLOTE to PROCESSOOCORRENCIA as a nullable INTEGER with default 0, so existing
 * rows, and new rows that omit it, hold 0 rather than NULL.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao312 extends AtualizacaoDeBancoBase {

    public Atualizacao312(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PROCESSOOCORRENCIA ADD COLUMN TRAMITACAOLOTE INTEGER DEFAULT 0");
        executor.executar(sql);
    }

}
