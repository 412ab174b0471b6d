/*
 * Drops the NOT NULL integer column CODIGOUNIDADE from LOCALREFSCP. Inserts no longer need to
 * supply it, and the values copied into it are discarded.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao118 extends AtualizacaoDeBancoBase {

    public Atualizacao118(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE LOCALREFSCP DROP COLUMN CODIGOUNIDADE ");

        executor.executar(sql);
    }
}
