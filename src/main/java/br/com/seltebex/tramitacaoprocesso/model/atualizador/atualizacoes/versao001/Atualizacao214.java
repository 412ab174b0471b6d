/*
 * Removes the OCORRENCIAEXTRA column from PARAMETRO, discarding its stored values.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao214 extends AtualizacaoDeBancoBase {

    public Atualizacao214(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        
        // Atualizacao215 then gives PARAMETRO a permiteocorrenciaextra column that is NOT NULL
        // with a default of 0.
        sql.append(" ALTER TABLE PARAMETRO ");
        sql.append("   DROP COLUMN OCORRENCIAEXTRA ");

        executor.executar(sql);
    }

}
