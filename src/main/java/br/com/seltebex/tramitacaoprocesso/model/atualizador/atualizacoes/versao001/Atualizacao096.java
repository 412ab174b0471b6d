/*
 * Adds a nullable CHAVEDEACESSO column to PARAMETRO, typed by ddlUtil.getUUID(), the same type
 * used for IDCLIENTE when the table was created.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao096 extends AtualizacaoDeBancoBase {

    public Atualizacao096(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        // Unlike the other column additions, the ALTER and ADD text is built in a single append.
        sql.append(" ALTER TABLE PARAMETRO ADD " + ddlUtil.getAddColumn() + " CHAVEDEACESSO " + ddlUtil.getUUID() + " ");

        executor.executar(sql);
    }

}
