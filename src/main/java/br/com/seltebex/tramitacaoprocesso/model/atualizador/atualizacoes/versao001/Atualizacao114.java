/*
 * Removes column CODIGO and its values from LOCALREFSCP. CODIGO is one of the three columns of
 * alternate key AK_LOCALREFSCP_02, declared with the table.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao114 extends AtualizacaoDeBancoBase {

    public Atualizacao114(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE LOCALREFSCP DROP COLUMN CODIGO ");

        executor.executar(sql);
    }
}
