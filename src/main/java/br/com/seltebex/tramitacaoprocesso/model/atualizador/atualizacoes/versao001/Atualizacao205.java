/*
 * Drops DATAACEITEELETRONICO from PROCESSO, undoing Atualizacao204. It must run after that update,
 * since the column exists only once Atualizacao204 has added it.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao205 extends AtualizacaoDeBancoBase {

    public Atualizacao205(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PROCESSO DROP " + ddlUtil.getAddColumn() + " DATAACEITEELETRONICO ");
        executor.executar(sql);
    }
}
