/*
 * Adds a nullable idusuario column to mesavirtualgaveta, typed by ddlUtil.getUUID(). Existing rows
 * get null, and without NOT NULL new rows may also leave it empty.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao326 extends AtualizacaoDeBancoBase {

    public Atualizacao326(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE mesavirtualgaveta ADD COLUMN idusuario "+ddlUtil.getUUID()+" NULL");
        executor.executar(sql);
    }
}
