/*
 * Drops FIMVALIDADE from PROCESSOANEXO. Its values survive in PROCESSOANEXOASSINATURA.FIMVALIDADE
 * only for the rows that Atualizacao060 copied.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao065 extends AtualizacaoDeBancoBase {

    public Atualizacao065(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PROCESSOANEXO DROP COLUMN FIMVALIDADE ");
        executor.executar(sql);
    }

}
