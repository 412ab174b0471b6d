/*
 * Adds IDETAPAPROCESSO to PROCESSOANEXOASSINATURA as a nullable column so that existing rows can
 * accept it empty. Atualizacao069 then fills it, and Atualizacao070 makes it NOT NULL.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao068 extends AtualizacaoDeBancoBase {

    public Atualizacao068(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PROCESSOANEXOASSINATURA ADD "+ddlUtil.getAddColumn()+" IDETAPAPROCESSO "+ddlUtil.getUUID()+" ");
        executor.executar(sql);
    }

}
