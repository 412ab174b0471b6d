/*
 * Removes the NOT NULL rule from the ENDERECO, HORARIOINICIAL and HORARIOFINAL columns of
 * ADICIONALTELAWEB, so rows may leave those fields empty. The three ALTER statements are joined in
 * one builder and sent to the executor in a single call.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao270 extends AtualizacaoDeBancoBase {

    public Atualizacao270(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE ADICIONALTELAWEB ALTER "+ddlUtil.getAddColumn()+" ENDERECO DROP NOT NULL; ");
        sql.append(" ALTER TABLE ADICIONALTELAWEB ALTER "+ddlUtil.getAddColumn()+" HORARIOINICIAL DROP NOT NULL; ");
        sql.append(" ALTER TABLE ADICIONALTELAWEB ALTER "+ddlUtil.getAddColumn()+" HORARIOFINAL DROP NOT NULL; ");

        executor.executar(sql);
    }
}
