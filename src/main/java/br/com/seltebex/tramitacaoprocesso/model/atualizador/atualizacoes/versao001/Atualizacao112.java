/*
 * Drops the LOCAL table along with its rows. Its data survives only if it was copied into
 * LOCALREFSCP first, as Atualizacao109 does.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao112 extends AtualizacaoDeBancoBase {

    public Atualizacao112(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        sql.append(" DROP TABLE LOCAL; ");

        executor.executar(sql);
    }
}
