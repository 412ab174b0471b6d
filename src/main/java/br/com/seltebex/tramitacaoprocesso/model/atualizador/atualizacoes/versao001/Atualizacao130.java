/*
 * Drops column NUMERO from PESSOA through the shared executor. This update does not keep the
 * existing values anywhere.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao130 extends AtualizacaoDeBancoBase {

    public Atualizacao130(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE PESSOA DROP COLUMN NUMERO ");

        executor.executar(sql);
    }
}
