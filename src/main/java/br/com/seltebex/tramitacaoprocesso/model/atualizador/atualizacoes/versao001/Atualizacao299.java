/*
 * Changes the type of TIPOFLUXOPROCESSO.INSTRUCAO to TEXT.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao299 extends AtualizacaoDeBancoBase {

    public Atualizacao299(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE TIPOFLUXOPROCESSO ");
        // The alter converts existing INSTRUCAO values to the new type in place; no rows are added
        // or removed.
        sql.append(" ALTER COLUMN INSTRUCAO TYPE TEXT ");

        executor.executar(sql);
    }

}
