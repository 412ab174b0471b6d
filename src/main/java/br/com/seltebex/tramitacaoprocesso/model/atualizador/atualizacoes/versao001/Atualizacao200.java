/*
 * Sets SITUACAO to 'ENCAMINHADO' for each PROCESSO with FINALIZADO 'N' and at least one
 * occurrence. This also overwrites earlier results, so a process with INDEFERIDO 'S', FINALIZADO
 * 'N' and a 'CANCELADO' occurrence ends as 'ENCAMINHADO'.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao200 extends AtualizacaoDeBancoBase {

    public Atualizacao200(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE PROCESSO SET SITUACAO = 'ENCAMINHADO' WHERE FINALIZADO = 'N' AND IDPROCESSO IN (SELECT PROCESSOOCORRENCIA.IDPROCESSO FROM PROCESSOOCORRENCIA WHERE PROCESSOOCORRENCIA.IDPROCESSO = PROCESSO.IDPROCESSO) ");
        executor.executar(sql);
    }
}
