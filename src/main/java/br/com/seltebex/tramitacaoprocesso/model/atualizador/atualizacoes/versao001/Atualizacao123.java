/*
 * Deletes every LOCALREFSCP row. Because IDLOCAL was cleared beforehand, the foreign key blocks
 * none of the deletes, and the empty table lets IDLOCALEXERCICIO become NOT NULL.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao123 extends AtualizacaoDeBancoBase {

    public Atualizacao123(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append("DELETE FROM LOCALREFSCP ");

        executor.executar(sql);
    }
}
