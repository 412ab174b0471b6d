/*
 * Gives TIPOPROCESSOEXTERNO the same nullable IDUSUARIOEXCLUIDOR and DATAEXCLUSAO columns that
 * Atualizacao302 adds to 31 other tables.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao303 extends AtualizacaoDeBancoBase {

    public Atualizacao303(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE TIPOPROCESSOEXTERNO ");
        // This follows the same two-fragment pattern, with each statement closed by ';', so both
        // ALTERs run as one script through the executor.
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE TIPOPROCESSOEXTERNO ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        executor.executar(sql);

    }

}
