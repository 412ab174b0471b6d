/*
 * Sets SITUACAO to 'CANCELADO' when INDEFERIDO is 'S' and at least one PROCESSOOCORRENCIA of the
 * process has SITUACAO 'CANCELADO'. A process with INDEFERIDO 'N' is left alone, even with such an
 * occurrence.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao197 extends AtualizacaoDeBancoBase {

    public Atualizacao197(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE PROCESSO SET SITUACAO = 'CANCELADO' WHERE INDEFERIDO = 'S' AND IDPROCESSO IN (SELECT PROCESSOOCORRENCIA.IDPROCESSO FROM PROCESSOOCORRENCIA WHERE PROCESSOOCORRENCIA.IDPROCESSO = PROCESSO.IDPROCESSO AND PROCESSOOCORRENCIA.SITUACAO IN ('CANCELADO')) ");
        executor.executar(sql);
    }
}
