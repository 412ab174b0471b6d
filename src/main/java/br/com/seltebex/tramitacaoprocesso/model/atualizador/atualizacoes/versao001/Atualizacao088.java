/*
 * Drops the constraint named AK_LOCAL_01 from LOCAL. The statement fails if no constraint with
 * that name exists, so it can run only once against a given schema.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao088 extends AtualizacaoDeBancoBase {

    public Atualizacao088(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE LOCAL DROP CONSTRAINT AK_LOCAL_01  ");

        executor.executar(sql);
    }

}
