/*
 * Drops ASSINADOR from PROCESSOANEXO. Its values survive in PROCESSOANEXOASSINATURA.ASSINADOR, but
 * only for the rows Atualizacao060 copied, which are those with signed content.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao062 extends AtualizacaoDeBancoBase {

    public Atualizacao062(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PROCESSOANEXO DROP COLUMN ASSINADOR ");
        executor.executar(sql);

    }

}
