/*
 * Drops idmesavirtualpasta from processo; afterwards the pairing of process and folder is held by
 * MESAVIRTUALPASTAPROCESSO from Atualizacao327. Without IF EXISTS, the statement fails if the
 * column is already gone.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao325 extends AtualizacaoDeBancoBase {

    public Atualizacao325(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE processo DROP COLUMN idmesavirtualpasta ");
        executor.executar(sql);
    }
}
