/*
 * Replaces NULL NIVELPADES values with 'N' in DOCUMENTO and PROCESSOANEXO, which is the default
 * Atualizacao403 gave the column.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao413 extends AtualizacaoDeBancoBase {

    public Atualizacao413(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        // The IS NULL filter leaves any level that is already set untouched, so a rerun changes
        // nothing.
        sql.append(" UPDATE DOCUMENTO SET NIVELPADES = 'N' WHERE NIVELPADES IS NULL; ");
        sql.append(" UPDATE PROCESSOANEXO SET NIVELPADES = 'N' WHERE NIVELPADES IS NULL; ");

        executor.executar(sql);
    }
}
