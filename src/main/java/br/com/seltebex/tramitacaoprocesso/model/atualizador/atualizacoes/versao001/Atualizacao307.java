/*
 * Adds DATAULTIMOBACKUP to PARAMETRO as a nullable TIMESTAMP; with no default, every existing row
 * holds NULL until something writes it.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao307 extends AtualizacaoDeBancoBase {

    public Atualizacao307(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PARAMETRO");
        sql.append(" ADD COLUMN DATAULTIMOBACKUP TIMESTAMP; ");
        executor.executar(sql);
    }

}
