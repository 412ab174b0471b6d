/*
 * Drops column RUA from PESSOA, one of the address columns removed in this run of single-column
 * updates. Its stored values are discarded.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao129 extends AtualizacaoDeBancoBase {

    public Atualizacao129(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE PESSOA DROP COLUMN RUA ");

        executor.executar(sql);
    }
}
