/*
 * Drops ARQUIVOPUBLICO from PROCESSO again, removing the column Atualizacao209 re-added with
 * DEFAULT 0 along with its values.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao219 extends AtualizacaoDeBancoBase {

    public Atualizacao219(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        
        sql.append(" ALTER TABLE PROCESSO ");
        // The column must exist when this runs, or the statement fails.
        sql.append("   DROP COLUMN ARQUIVOPUBLICO ");

        executor.executar(sql);
    }

}
