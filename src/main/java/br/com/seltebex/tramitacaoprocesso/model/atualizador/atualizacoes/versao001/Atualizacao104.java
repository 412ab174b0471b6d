/*
 * Fills PROCESSO.EXERCICIO on every row with the year part of DATACRIACAO, cast to INTEGER.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao104 extends AtualizacaoDeBancoBase {

    public Atualizacao104(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        // Processes created in the same calendar year all get the same number. Any row whose
        // DATACRIACAO is null would stay null.
        sql.append(" UPDATE PROCESSO SET EXERCICIO = CAST(EXTRACT(YEAR FROM DATACRIACAO) AS INTEGER) ");

        executor.executar(sql);
    }

}
