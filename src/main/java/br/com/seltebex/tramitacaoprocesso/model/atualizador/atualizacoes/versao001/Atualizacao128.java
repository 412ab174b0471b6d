/*
 * Drops column NOME from PESSOA. Any SQL that still reads or writes PESSOA.NOME fails once this
 * update has been applied.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao128 extends AtualizacaoDeBancoBase {

    public Atualizacao128(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE PESSOA DROP COLUMN NOME ");

        executor.executar(sql);
    }
}
