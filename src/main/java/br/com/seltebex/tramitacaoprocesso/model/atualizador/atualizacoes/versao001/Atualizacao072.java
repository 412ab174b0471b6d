/*
 * Adds a nullable NOMEICONE VARCHAR(250) column to ETAPAPROCESSO, next to the ICONE binary column
 * from Atualizacao071. No constraint ties the two columns together.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao072 extends AtualizacaoDeBancoBase {

    public Atualizacao072(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE ETAPAPROCESSO ADD "+ddlUtil.getAddColumn()+" NOMEICONE VARCHAR(250) ");
        executor.executar(sql);
    }

}
