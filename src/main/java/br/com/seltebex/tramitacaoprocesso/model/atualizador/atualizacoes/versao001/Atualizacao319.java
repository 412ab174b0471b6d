/*
 * Adds the nullable QUEMVISUALIZAPROCESSOSIGILOSO column, up to 50 characters, to
 * TIPOFLUXOPROCESSO through the inherited executor.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao319 extends AtualizacaoDeBancoBase {

    public Atualizacao319(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE TIPOFLUXOPROCESSO ");
        // Existing rows get null because there is no default; Atualizacao331 indexes this column
        // together with SIGILOSO and QUEMRECEBEPROCESSOSIGILOSO.
        sql.append("   ADD COLUMN QUEMVISUALIZAPROCESSOSIGILOSO VARCHAR(50) NULL ");

        executor.executar(sql);
    }

}
