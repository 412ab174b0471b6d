/*
 * Drops HASHANEXOASSINADO from PROCESSOANEXO. This removes the column that Atualizacao057 added,
 * after Atualizacao060 has copied its values for the rows with signed content.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao066 extends AtualizacaoDeBancoBase {

    public Atualizacao066(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE PROCESSOANEXO DROP COLUMN HASHANEXOASSINADO ");
        executor.executar(sql);
    }

}
