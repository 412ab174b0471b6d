/*
 * Sets SITUACAO to 'SUSPENSO' under the same test as Atualizacao197, but for a 'SUSPENSO'
 * occurrence. Because it runs afterwards, a process with INDEFERIDO 'S' and occurrences of both
 * kinds ends as 'SUSPENSO'.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao198 extends AtualizacaoDeBancoBase {

    public Atualizacao198(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE PROCESSO SET SITUACAO = 'SUSPENSO' WHERE INDEFERIDO = 'S' AND IDPROCESSO IN (SELECT PROCESSOOCORRENCIA.IDPROCESSO FROM PROCESSOOCORRENCIA WHERE PROCESSOOCORRENCIA.IDPROCESSO = PROCESSO.IDPROCESSO AND PROCESSOOCORRENCIA.SITUACAO IN ('SUSPENSO')) ");
        executor.executar(sql);
    }
}
