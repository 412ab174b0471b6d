/*
 * Sets VISUALIZAWEB to true on PROCESSOANEXO.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao404 extends AtualizacaoDeBancoBase {

    public Atualizacao404(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        atualizarTabelaProcessoAnexo();
    }

    private void atualizarTabelaProcessoAnexo() {
        StringBuilder sql = new StringBuilder();

        // There is no WHERE clause, so every existing row is overwritten, including rows that were
        // false. Rows inserted afterwards are not affected.
        sql.append(" UPDATE PROCESSOANEXO SET VISUALIZAWEB = true ");

        executor.executar(sql);
    }
}
