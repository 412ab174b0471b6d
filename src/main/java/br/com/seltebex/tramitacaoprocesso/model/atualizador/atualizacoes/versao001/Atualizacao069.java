/*
 * Fills PROCESSOANEXOASSINATURA.IDETAPAPROCESSO from the parent PROCESSOANEXO row, using a
 * correlated subquery on IDPROCESSOANEXO. Every row is updated, and a parent whose stage is null
 * leaves null here.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao069 extends AtualizacaoDeBancoBase {

    public Atualizacao069(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE PROCESSOANEXOASSINATURA SET IDETAPAPROCESSO = (SELECT PROCESSOANEXO.IDETAPAPROCESSO FROM PROCESSOANEXO WHERE PROCESSOANEXO.IDPROCESSOANEXO = PROCESSOANEXOASSINATURA.IDPROCESSOANEXO) ");
        executor.executar(sql);
    }

}
