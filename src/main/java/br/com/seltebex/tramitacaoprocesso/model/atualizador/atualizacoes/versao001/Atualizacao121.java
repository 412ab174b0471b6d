/*
 * Adds integer column IDLOCALEXERCICIO to LOCALREFSCP through ddlUtil.addColumn instead of the
 * executor. Atualizacao124 later makes this column NOT NULL.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao121 extends AtualizacaoDeBancoBase {

    public Atualizacao121(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        this.ddlUtil.addColumn("LOCALREFSCP", "IDLOCALEXERCICIO", "INTEGER");
    }
}
