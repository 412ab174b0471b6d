/*
 * Clears IDLOCAL on every LOCALTRAMITACAO row. Afterwards no row references LOCALREFSCP through
 * FK_LOCALTRAM_LOCALREFSCP, so Atualizacao123 can delete LOCALREFSCP rows.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao122 extends AtualizacaoDeBancoBase {

    public Atualizacao122(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" UPDATE LOCALTRAMITACAO SET IDLOCAL = NULL ");

        executor.executar(sql);
    }
}
