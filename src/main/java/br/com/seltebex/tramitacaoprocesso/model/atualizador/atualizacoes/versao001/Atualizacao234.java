package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Classe que representa a atualizacao referente a remoção da coluna PERMITEOCORRENCIAEXTRA da TABELA
 * PARAMETRO
 */
public class Atualizacao234 extends AtualizacaoDeBancoBase {

    /**
     * Construtor padrao recebe a versao da atualizacao,
     * 
     * @param versaoDaAtualizacao versao da atualizacao
     */
    public Atualizacao234(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        // Dropping the column discards its stored values; Atualizacao235 adds a column of the same
        // name to TIPOFLUXOPROCESSO, with existing rows set to 'N'.
        sql.append(" ALTER TABLE PARAMETRO DROP " + this.ddlUtil.getAddColumn() + " PERMITEOCORRENCIAEXTRA ");

        this.executor.executar(sql);
    }

}
