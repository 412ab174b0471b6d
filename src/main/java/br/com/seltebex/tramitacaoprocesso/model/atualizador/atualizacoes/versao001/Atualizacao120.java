/*
 * Drops the nullable VARCHAR(255) column UNIDADE from LOCALREFSCP. It is the last of the three
 * free-text columns (LOCAL, ORGAO, UNIDADE) copied from LOCAL.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao120 extends AtualizacaoDeBancoBase {

    public Atualizacao120(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE LOCALREFSCP DROP COLUMN UNIDADE ");

        executor.executar(sql);
    }
}
