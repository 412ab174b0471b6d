/*
 * Sets SITUACAO to 'CONCLUIDO' for every PROCESSO with FINALIZADO 'S' and INDEFERIDO 'N', without
 * looking at occurrences. It cannot overwrite values set by Atualizacao197 or Atualizacao198,
 * which require INDEFERIDO 'S'.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao199 extends AtualizacaoDeBancoBase {

    public Atualizacao199(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE PROCESSO SET SITUACAO = 'CONCLUIDO' WHERE FINALIZADO = 'S' AND INDEFERIDO = 'N' ");
        executor.executar(sql);
    }
}
