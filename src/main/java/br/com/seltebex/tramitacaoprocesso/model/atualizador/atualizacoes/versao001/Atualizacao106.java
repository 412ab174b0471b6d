/*
 * Drops the constraint AK_PROCESSO_01 from PROCESSO. The statement fails if no constraint with
 * that name exists, so it can run only once against a given schema.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao106 extends AtualizacaoDeBancoBase {

    public Atualizacao106(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE PROCESSO DROP CONSTRAINT AK_PROCESSO_01  ");

        executor.executar(sql);
    }

}
