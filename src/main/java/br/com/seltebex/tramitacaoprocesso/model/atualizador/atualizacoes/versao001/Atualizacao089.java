/*
 * Copies each LOCAL row's CODIGO into CODIGOLOCALEXERCICIO, but only where that column is still
 * null, so rows that already have a value keep it.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao089 extends AtualizacaoDeBancoBase {

    public Atualizacao089(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        // Every row has to end up non-null here before the column can be made NOT NULL.
        sql.append(" UPDATE LOCAL SET CODIGOLOCALEXERCICIO = CODIGO WHERE CODIGOLOCALEXERCICIO IS NULL; ");

        executor.executar(sql);
    }

}
