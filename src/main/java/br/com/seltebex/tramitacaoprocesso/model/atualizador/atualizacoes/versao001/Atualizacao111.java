/*
 * Adds foreign key FK_LOCALTRAM_LOCALREFSCP, so each non-null LOCALTRAMITACAO.IDLOCAL must match
 * an IDLOCALREFSCP. Creating it fails if any current IDLOCAL has no matching row.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao111 extends AtualizacaoDeBancoBase {

    public Atualizacao111(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        sql.append(" ALTER TABLE LOCALTRAMITACAO ADD CONSTRAINT FK_LOCALTRAM_LOCALREFSCP FOREIGN KEY (IDLOCAL) REFERENCES LOCALREFSCP(IDLOCALREFSCP); ");

        executor.executar(sql);
    }
}
