/*
 * Adds a composite index on PROCESSOOCORRENCIA over IDPROCESSO and then CODIGO, using statement
 * text picked for the detected database.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Criar indice na tabela ProcessoOcorrencia.
 */
public class Atualizacao416 extends AtualizacaoDeBancoBase {

    public Atualizacao416(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final var sql = new StringBuilder();

        // Only the Postgres form has IF NOT EXISTS, which lets this step rerun without error when
        // the index already exists.
        if (ddlUtil.ehBancoPostgres()) {
            sql.append(" CREATE INDEX IF NOT EXISTS IDX_OCORRENCIA_IDPROCESSO_CODIGO ON PROCESSOOCORRENCIA(IDPROCESSO, CODIGO); ");
        }

        if (ddlUtil.ehBancoOracle()) {
            sql.append(" CREATE INDEX IDX_OCORRENCIA_IDPROCESSO_CODIGO ON PROCESSOOCORRENCIA(IDPROCESSO, CODIGO); ");
        }

        executor.executar(sql);
    }
}
