/*
 * Adds a nullable ICONE column to ETAPAPROCESSO, with its binary type from ddlUtil.getBlob(). The
 * matching NOMEICONE name column is added separately by Atualizacao072.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao071 extends AtualizacaoDeBancoBase {

    public Atualizacao071(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();
        sql.append(" ALTER TABLE ETAPAPROCESSO ADD "+ddlUtil.getAddColumn()+" ICONE "+ddlUtil.getBlob());
        executor.executar(sql);

    }

}
