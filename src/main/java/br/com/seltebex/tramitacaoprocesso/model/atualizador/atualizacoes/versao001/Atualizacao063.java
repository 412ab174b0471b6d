/*
 * Drops TIPOCERTIFICADO from PROCESSOANEXO. Atualizacao060 copied its values into
 * PROCESSOANEXOASSINATURA.EMISSOR, but only for rows with signed content.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao063 extends AtualizacaoDeBancoBase {

    public Atualizacao063(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PROCESSOANEXO DROP COLUMN TIPOCERTIFICADO ");
        executor.executar(sql);
    }

}
