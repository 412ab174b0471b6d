/*
 * Adds the same COR column, with the same default, to MESAVIRTUALPASTA.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao301 extends AtualizacaoDeBancoBase {

    public Atualizacao301(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE MESAVIRTUALPASTA");
        // The leading tab separates the table name from ADD, because the previous fragment ends
        // without a space. Existing rows receive '#3366ff'.
        sql.append("	ADD COLUMN COR VARCHAR(50) NOT NULL DEFAULT '#3366ff'");

        executor.executar(sql);
    }

}
