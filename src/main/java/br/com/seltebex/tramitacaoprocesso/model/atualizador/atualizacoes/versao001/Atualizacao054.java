/*
 * Adds the non-nullable IDETAPAPROCESSOORIGEM column to PROCESSOOCORRENCIA and runs the statement.
 * Its type comes from ddlUtil.getUUID(), and the text from ddlUtil.getAddColumn() is placed right
 * after ADD.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao054 extends AtualizacaoDeBancoBase {

    public Atualizacao054(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PROCESSOOCORRENCIA ADD "+ddlUtil.getAddColumn()+" IDETAPAPROCESSOORIGEM "+ddlUtil.getUUID()+" NOT NULL");

        executor.executar(sql);
    }

}
