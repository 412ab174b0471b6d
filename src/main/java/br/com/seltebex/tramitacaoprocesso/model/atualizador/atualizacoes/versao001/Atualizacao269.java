/*
 * Adds an IDPROCESSOPRINCIPAL column of ddlUtil's UUID type to PROCESSO, with no NOT NULL rule.
 * The keyword form that follows ADD comes from ddlUtil.getAddColumn(), so the statement fits the
 * current database.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao269 extends AtualizacaoDeBancoBase {

    public Atualizacao269(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE PROCESSO ADD " +ddlUtil.getAddColumn() + " IDPROCESSOPRINCIPAL " + ddlUtil.getUUID() + "; ");

        executor.executar(sql);
    }

}
