/*
 * Adds ARQUIVOPUBLICO back to PROCESSO as an INTEGER, this time with a default of 0.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao209 extends AtualizacaoDeBancoBase {

    public Atualizacao209(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        
        // Runs after Atualizacao208 dropped the column, and DEFAULT 0 supplies the value for
        // inserts that leave the column out.
        sql.append(" ALTER TABLE PROCESSO ADD " + ddlUtil.getAddColumn() + " ARQUIVOPUBLICO INTEGER DEFAULT 0");

        executor.executar(sql);
    }

}
