/*
 * Adds the nullable IDPESSOAANEXO VARCHAR(36) column to PROCESSOANEXO. The two branches differ
 * only in the keyword: the Postgres statement says ADD COLUMN and the Oracle one says ADD. Neither
 * checks whether the column already exists.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao396 extends AtualizacaoDeBancoBase {

	public Atualizacao396(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

    @Override
    public void processar() {
    	
        StringBuilder sql = new StringBuilder();

        if (ddlUtil.ehBancoPostgres()) {
            sql.append("ALTER TABLE PROCESSOANEXO ADD COLUMN IDPESSOAANEXO VARCHAR(36);");
        }

        if (ddlUtil.ehBancoOracle()) {
        	sql.append("ALTER TABLE PROCESSOANEXO ADD IDPESSOAANEXO VARCHAR(36);");
            
        }

        executor.executar(sql);
    }

   
}
