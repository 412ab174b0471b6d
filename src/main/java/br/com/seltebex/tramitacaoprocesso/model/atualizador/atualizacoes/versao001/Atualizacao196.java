/*
 * Sets SITUACAO to 'AGUARDANDO' on each PROCESSO with no PROCESSOOCORRENCIA row. A process with
 * even one occurrence keeps the NULL left by Atualizacao195 and is handled by the later updates.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao196 extends AtualizacaoDeBancoBase {

    public Atualizacao196(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE PROCESSO SET SITUACAO = 'AGUARDANDO' WHERE IDPROCESSO NOT IN (SELECT PROCESSOOCORRENCIA.IDPROCESSO FROM PROCESSOOCORRENCIA WHERE PROCESSOOCORRENCIA.IDPROCESSO = PROCESSO.IDPROCESSO) ");
        executor.executar(sql);
    }
}
