/*
 * Adds a VARCHAR(255) column FASEBKP to ETAPAPROCESSO. It is the first of six steps, through
 * Atualizacao188, that copy FASE aside, recreate it as VARCHAR(255) and copy it back.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao183 extends AtualizacaoDeBancoBase {

    public Atualizacao183(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE ETAPAPROCESSO ADD " + ddlUtil.getAddColumn() + " FASEBKP VARCHAR(255) ");

        executor.executar(sql);
    }

}
