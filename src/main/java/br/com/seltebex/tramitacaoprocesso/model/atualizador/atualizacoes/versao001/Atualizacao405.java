/*
 * Renames the tipofuxoprocesso column of substituicaoanexohistorico to tipofluxoprocesso. It first
 * checks information_schema.columns in the public schema, so the rename runs only while the old
 * column exists.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao405 extends AtualizacaoDeBancoBase {

    public Atualizacao405(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        atualizarTabelaSubstituicaoAnexoHist();
    }

    private void atualizarTabelaSubstituicaoAnexoHist() {
        String checkSql = "SELECT 1 FROM information_schema.columns " +
                "WHERE table_schema = 'public' " +
                "AND table_name = 'substituicaoanexohistorico' " +
                "AND column_name = 'tipofuxoprocesso'";

        // The row mapper returns 1 for each matching row, and only whether the list is empty
        // matters. The names in the query are lowercase because information_schema stores unquoted
        // identifiers folded to lower case.
        boolean existeColunaAntiga = !executor.selecionarLista(checkSql, rs -> 1).isEmpty();

        // Skipping the rename when the column is absent lets the step run again after a rename,
        // where an unconditional RENAME would fail on the missing column.
        if (existeColunaAntiga) {
            StringBuilder sql = new StringBuilder();
            sql.append("ALTER TABLE public.substituicaoanexohistorico ");
            sql.append("RENAME COLUMN tipofuxoprocesso TO tipofluxoprocesso");
            executor.executar(sql);
        }
    }
}
