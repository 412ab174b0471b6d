/*
 * Copies CODIGO into CODIGOORGAO for every LOCAL row. With no WHERE clause, any value already
 * stored in CODIGOORGAO is replaced.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao092 extends AtualizacaoDeBancoBase {

    public Atualizacao092(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        // After this step no row can be null unless CODIGO itself is null, which the NOT NULL step
        // that follows depends on.
        sql.append(" UPDATE LOCAL SET CODIGOORGAO = CODIGO ");

        executor.executar(sql);
    }

}
