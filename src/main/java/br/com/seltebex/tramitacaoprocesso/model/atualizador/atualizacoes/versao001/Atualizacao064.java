/*
 * Drops INICIOVALIDADE from PROCESSOANEXO. Its values survive in
 * PROCESSOANEXOASSINATURA.INICIOVALIDADE only for the rows that Atualizacao060 copied.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao064 extends AtualizacaoDeBancoBase {

    public Atualizacao064(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PROCESSOANEXO DROP COLUMN INICIOVALIDADE ");
        executor.executar(sql);
    }

}
