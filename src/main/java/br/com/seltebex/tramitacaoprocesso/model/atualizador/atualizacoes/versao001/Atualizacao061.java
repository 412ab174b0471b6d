/*
 * Drops ANEXOASSINADO from PROCESSOANEXO. Atualizacao060 reads this column both in its WHERE
 * clause and as copied data, so that copy must run before this drop.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao061 extends AtualizacaoDeBancoBase {

    public Atualizacao061(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PROCESSOANEXO DROP COLUMN ANEXOASSINADO ");
        executor.executar(sql);
    }

}
