/*
 * Sets ACEITEELETRONICO to 1 on every PROCESSO row. The statement has no WHERE clause, so rows
 * that already hold another value are overwritten as well.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao084 extends AtualizacaoDeBancoBase {

    public Atualizacao084(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        sql.append(" UPDATE PROCESSO SET ACEITEELETRONICO = 1 ");

        executor.executar(sql);
    }

}
