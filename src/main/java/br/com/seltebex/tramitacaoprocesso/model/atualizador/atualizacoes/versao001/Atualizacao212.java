/*
 * Adds IDLOCALREQUERENTE to PROCESSOREQUERENTE, typed with the same ddlUtil.getUUID() fragment as
 * the table's other id columns.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao212 extends AtualizacaoDeBancoBase {

    public Atualizacao212(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        
        // The column is left nullable so existing rows stay valid, and Atualizacao213 then ties it
        // to LOCALTRAMITACAO.
        sql.append(" ALTER TABLE PROCESSOREQUERENTE ADD " + ddlUtil.getAddColumn() + " IDLOCALREQUERENTE " + ddlUtil.getUUID());

        executor.executar(sql);
    }

}
