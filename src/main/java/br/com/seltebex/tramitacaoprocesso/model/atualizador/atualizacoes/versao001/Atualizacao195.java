/*
 * Adds a VARCHAR(50) SITUACAO column to PROCESSO, left NULL on existing rows. Atualizacao196 to
 * Atualizacao200 then fill it from FINALIZADO, INDEFERIDO and the PROCESSOOCORRENCIA rows.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao195 extends AtualizacaoDeBancoBase {

    public Atualizacao195(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PROCESSO ADD " + ddlUtil.getAddColumn() + " SITUACAO VARCHAR(50) ");
        executor.executar(sql);
    }

}
