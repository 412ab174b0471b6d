/*
 * Copies each etapaprocesso row's anexararquivo flag into obrigaanexo, which Atualizacao296
 * created with default 'N'.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao297 extends AtualizacaoDeBancoBase {

    public Atualizacao297(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        // Rows whose anexararquivo is neither 'S' nor 'N', including null, keep their current
        // obrigaanexo.
        sql.append(" UPDATE etapaprocesso SET obrigaanexo = 'S' WHERE anexararquivo = 'S'; ");
        sql.append(" UPDATE etapaprocesso SET obrigaanexo = 'N' WHERE anexararquivo = 'N'; ");


        executor.executar(sql);
    }

}
