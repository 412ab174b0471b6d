/*
 * Sets CHAVEDEACESSO to each PARAMETRO row's IDCLIENTE. Both columns have the UUID type, so no
 * conversion is needed.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao097 extends AtualizacaoDeBancoBase {

    public Atualizacao097(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();

        // Two rows with the same IDCLIENTE would end up with equal keys, which would block the
        // uniqueness later required of CHAVEDEACESSO.
        sql.append(" UPDATE PARAMETRO SET CHAVEDEACESSO = IDCLIENTE ");

        executor.executar(sql);
    }

}
