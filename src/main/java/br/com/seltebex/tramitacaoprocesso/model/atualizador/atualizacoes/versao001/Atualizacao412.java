/*
 * Lets DOCUMENTOCOMPARTILHADO rows be stored without an IDDOCUMENTO, by having ddlUtil drop the
 * not-null rule on that column.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao412 extends AtualizacaoDeBancoBase {

    public Atualizacao412(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        ddlUtil.setarCampoComoPermiteNulo("DOCUMENTOCOMPARTILHADO", "IDDOCUMENTO");
    }
}
