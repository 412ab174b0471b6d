package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Classe que representa a atualizacao referente a inclusão da coluna PERMITEOCORRENCIAEXTRA na TABELA
 * TIPOFLUXOPROCESSO
 */
public class Atualizacao235 extends AtualizacaoDeBancoBase {

    /**
     * Construtor padrao recebe a versao da atualizacao,
     * 
     * @param versaoDaAtualizacao versao da atualizacao
     */
    public Atualizacao235(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        // The DEFAULT 'N' lets a NOT NULL column be added to a table that already holds rows:
        // existing rows receive 'N' instead of violating the constraint.
        sql.append(" ALTER TABLE TIPOFLUXOPROCESSO ADD " + this.ddlUtil.getAddColumn()
                + " PERMITEOCORRENCIAEXTRA VARCHAR(1) NOT NULL DEFAULT 'N'");

        this.executor.executar(sql);
    }

}
