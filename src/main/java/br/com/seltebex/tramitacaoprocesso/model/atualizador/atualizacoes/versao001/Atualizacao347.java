/*
 * Drops the NOT NULL constraint from hashAnexoAssinado and assinador on processoanexoassinatura,
 * so rows may now leave either value empty. Both statements go to the executor in one string,
 * separated by semicolons.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao347 extends AtualizacaoDeBancoBase {

    public Atualizacao347(Double versaoDaAtualizacao) {
          super(versaoDaAtualizacao);
     }

     @Override
      public void processar() {
            StringBuilder sql = new StringBuilder();
            sql.append(" ALTER TABLE processoanexoassinatura ALTER COLUMN hashAnexoAssinado drop not null; ");
            sql.append(" ALTER TABLE processoanexoassinatura ALTER COLUMN assinador drop not null; ");

        	executor.executar(sql);
     }
}
