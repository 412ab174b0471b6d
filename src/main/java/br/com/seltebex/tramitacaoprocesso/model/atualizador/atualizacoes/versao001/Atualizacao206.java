/*
 * Adds a nullable TIMESTAMP column DATAACEITEELETRONICO to PROCESSOOCORRENCIA, placing the
 * fragment from ddlUtil.getAddColumn() between ADD and the column name.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao206 extends AtualizacaoDeBancoBase {

    public Atualizacao206(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        
        // No default is given, so existing rows get NULL in the new column.
        sql.append(" ALTER TABLE PROCESSOOCORRENCIA ADD " + ddlUtil.getAddColumn() + " DATAACEITEELETRONICO TIMESTAMP ");

        executor.executar(sql);
    }

}
