/*
 * Adds three columns to PARAMETRO: the flag INTEGRACAOWEBPLANOATIVA, which defaults to 'N', and
 * two VARCHAR(100) address columns with preset default values. All three go to the executor in one
 * batch.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao401 extends AtualizacaoDeBancoBase {

    public Atualizacao401(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        criarTabelaSubstituicaoAnexoHistoricoAssinatura();
    }

    private void criarTabelaSubstituicaoAnexoHistoricoAssinatura() {
        StringBuilder sql = new StringBuilder();

        // Each statement carries its own IF NOT EXISTS and a trailing semicolon, so the three run
        // as one multi-statement string and any column already present is skipped. The
        // getAddColumn prefix sits between ADD and IF NOT EXISTS.
        sql.append(" ALTER TABLE PARAMETRO ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS INTEGRACAOWEBPLANOATIVA VARCHAR(1) DEFAULT 'N'; ");
        sql.append(" ALTER TABLE PARAMETRO ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS LINKFRONTENDWEBPLANO VARCHAR(100) DEFAULT 'https://frontend.example'; ");
        sql.append(" ALTER TABLE PARAMETRO ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS URLBACKENDWEBPLANO VARCHAR(100) DEFAULT 'https://backend.example'; ");

        executor.executar(sql);
    }
}
