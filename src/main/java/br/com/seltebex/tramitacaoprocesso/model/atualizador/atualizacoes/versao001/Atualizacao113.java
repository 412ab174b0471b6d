/*
 * Removes column CODIGOLOCALEXERCICIO and its values from LOCALREFSCP. This column is part of
 * alternate key AK_LOCALREFSCP_01, declared when the table was created.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao113 extends AtualizacaoDeBancoBase {

    public Atualizacao113(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE LOCALREFSCP DROP COLUMN CODIGOLOCALEXERCICIO ");

        executor.executar(sql);
    }
}
