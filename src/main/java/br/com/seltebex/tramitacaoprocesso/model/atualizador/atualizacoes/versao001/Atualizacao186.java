/*
 * Re-adds FASE to ETAPAPROCESSO as VARCHAR(255), the same declaration used for FASEBKP, so the
 * copy back in Atualizacao187 fits every value. The new column starts NULL on every existing row.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao186 extends AtualizacaoDeBancoBase {

    public Atualizacao186(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE ETAPAPROCESSO ADD " + ddlUtil.getAddColumn() + " FASE VARCHAR(255) ");

        executor.executar(sql);
    }

}
