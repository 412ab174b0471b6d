/*
 * Drops the ARQUIVOPUBLICO column from PROCESSO, removing the column Atualizacao207 added along
 * with any values stored in it.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao208 extends AtualizacaoDeBancoBase {

    public Atualizacao208(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        
        // Must run after Atualizacao207, because the database rejects dropping a column that does
        // not exist.
        sql.append(" ALTER TABLE PROCESSO DROP COLUMN ARQUIVOPUBLICO ");

        executor.executar(sql);
    }

}
