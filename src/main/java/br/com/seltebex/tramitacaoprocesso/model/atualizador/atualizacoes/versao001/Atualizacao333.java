/*
 * Adds the nullable dataFinalizacao timestamp to processo. Atualizacao334 then fills it for rows
 * marked finalized and leaves the rest null.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao333 extends AtualizacaoDeBancoBase {

    public Atualizacao333(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE processo ADD COLUMN dataFinalizacao TIMESTAMP NULL; ");
        executor.executar(sql);
    }
}
