/*
 * Replaces the value 'CONCLUIR' with 'CONCLUIDO' in PROCESSOOCORRENCIA.SITUACAO. The PROCESSO
 * updates before it test occurrences only for 'CANCELADO', 'SUSPENSO' or mere existence, so
 * running it afterwards changes none of their results.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao201 extends AtualizacaoDeBancoBase {

    public Atualizacao201(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE PROCESSOOCORRENCIA SET SITUACAO = 'CONCLUIDO' WHERE SITUACAO = 'CONCLUIR'  ");
        executor.executar(sql);
    }
}
