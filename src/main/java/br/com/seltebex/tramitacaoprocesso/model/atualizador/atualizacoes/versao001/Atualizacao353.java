/*
 * Adds two DOCUMENTOASSINATURA columns in one ALTER TABLE. ASSINATURAREJEITADA is a NOT NULL
 * integer defaulting to 0, so existing signatures read as 0; MOTIVOASSINATURAREJEITADA is optional
 * text of up to 400 characters.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao353 extends AtualizacaoDeBancoBase {

    public Atualizacao353(Double versaoDaAtualizacao) {
          super(versaoDaAtualizacao);
     }

     @Override
      public void processar() {
            StringBuilder sql = new StringBuilder();

            sql.append(" ALTER TABLE DOCUMENTOASSINATURA ");
            sql.append("	ADD COLUMN ASSINATURAREJEITADA INTEGER NOT NULL DEFAULT 0, ");
            sql.append("	ADD COLUMN MOTIVOASSINATURAREJEITADA VARCHAR(400) NULL ");

        	executor.executar(sql);
     }
}
