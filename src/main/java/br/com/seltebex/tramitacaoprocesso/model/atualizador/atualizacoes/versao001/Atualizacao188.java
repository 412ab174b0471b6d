/*
 * Drops the FASEBKP column once Atualizacao187 has copied its values back into FASE, ending the
 * rebuild. Run any earlier, it would discard the only copy of the FASE values.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao188 extends AtualizacaoDeBancoBase {

    public Atualizacao188(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE ETAPAPROCESSO DROP COLUMN FASEBKP ");

        executor.executar(sql);
    }

}
