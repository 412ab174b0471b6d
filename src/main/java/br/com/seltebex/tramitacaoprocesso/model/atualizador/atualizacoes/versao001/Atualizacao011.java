/*
 * Sets TRAMITAR to 'N' on every PESSOA row, since there is no WHERE clause. This way existing rows
 * have a value before Atualizacao014 marks the column non-null.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao011 extends AtualizacaoDeBancoBase {

    public Atualizacao011(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE PESSOA SET TRAMITAR = 'N' ");
        executor.executar(sql);
    }

}
