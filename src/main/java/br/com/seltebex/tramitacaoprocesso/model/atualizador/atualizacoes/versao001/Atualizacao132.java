/*
 * Drops column BAIRRO from PESSOA. Statements that still name this column fail afterwards, and the
 * values it held are lost.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao132 extends AtualizacaoDeBancoBase {

    public Atualizacao132(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE PESSOA DROP COLUMN BAIRRO ");

        executor.executar(sql);
    }
}
