/*
 * Lets MESAVIRTUALGAVETA rows leave out IDCLIENTE by dropping its NOT NULL rule; Atualizacao311
 * then inserts a row into that table without IDCLIENTE.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao310 extends AtualizacaoDeBancoBase {

    public Atualizacao310(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE MESAVIRTUALGAVETA ");
        sql.append(" ALTER COLUMN IDCLIENTE DROP NOT NULL; ");
        executor.executar(sql);
    }

}
