/*
 * Adds the nullable dataPrevisaoEtapa timestamp to processo. Existing rows start with null, and
 * nothing here fills them.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao332 extends AtualizacaoDeBancoBase {

    public Atualizacao332(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE processo ADD COLUMN dataPrevisaoEtapa TIMESTAMP NULL; ");
        executor.executar(sql);
    }
}
