/*
 * Sets SUPERVISOR to 'N' on every PESSOA row, since there is no WHERE clause. This way existing
 * rows have a value before Atualizacao015 marks the column non-null.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao012 extends AtualizacaoDeBancoBase {

    public Atualizacao012(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE PESSOA SET SUPERVISOR = 'N' ");
        executor.executar(sql);
    }

}
