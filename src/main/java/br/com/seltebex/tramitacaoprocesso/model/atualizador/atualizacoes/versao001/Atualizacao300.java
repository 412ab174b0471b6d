/*
 * Adds a colour column COR to MESAVIRTUALGAVETA.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao300 extends AtualizacaoDeBancoBase {

    public Atualizacao300(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE MESAVIRTUALGAVETA ");
        // The hex colour default '#3366ff' fills existing rows so the NOT NULL constraint holds.
        // Atualizacao301 gives MESAVIRTUALPASTA the same column.
        sql.append("	ADD COLUMN COR VARCHAR(50) NOT NULL DEFAULT '#3366ff'");

        executor.executar(sql);
    }

}
