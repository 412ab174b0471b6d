/*
 * Drops the optional identifier column IDREGISTRORECEPCAO from LOCALREFSCP. Its type came from
 * ddlUtil.getUUID(), and no constraint was declared on it.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao119 extends AtualizacaoDeBancoBase {

    public Atualizacao119(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE LOCALREFSCP DROP COLUMN IDREGISTRORECEPCAO ");

        executor.executar(sql);
    }
}
