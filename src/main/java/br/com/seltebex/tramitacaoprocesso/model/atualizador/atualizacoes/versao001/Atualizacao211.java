/*
 * Lets PROCESSO.SIGILOREQUERENTE accept NULL by dropping its NOT NULL constraint, with the text
 * from ddlUtil.getAddColumn() placed after ALTER.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao211 extends AtualizacaoDeBancoBase {

    public Atualizacao211(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        
        // Existing values are kept, and only the constraint changes.
        sql.append(" ALTER TABLE PROCESSO ALTER " + ddlUtil.getAddColumn() + " SIGILOREQUERENTE DROP NOT NULL ");

        executor.executar(sql);
    }

}
