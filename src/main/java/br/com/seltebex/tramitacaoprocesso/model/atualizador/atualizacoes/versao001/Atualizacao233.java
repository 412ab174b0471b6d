package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Classe que representa a atualizacao referente a remoção do NOT NULL CODIGO DA TABELA
 * PROCESSO
 */
public class Atualizacao233 extends AtualizacaoDeBancoBase {

    /**
     * Construtor padrao recebe a versao da atualizacao,
     * 
     * @param versaoDaAtualizacao versao da atualizacao
     */
    public Atualizacao233(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        // The getAddColumn fragment sits between ALTER and the column name, as in the ADD and DROP
        // updates that follow; afterwards CODIGO in PROCESSO accepts NULL.
        sql.append(" ALTER TABLE PROCESSO ALTER " + this.ddlUtil.getAddColumn() + " CODIGO DROP NOT NULL ");

        this.executor.executar(sql);
    }

}
