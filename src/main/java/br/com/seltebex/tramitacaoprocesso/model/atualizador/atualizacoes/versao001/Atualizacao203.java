/*
 * Adds to PROCESSOANEXO a nullable IDPROCESSOOCORRENCIA column, typed by ddlUtil.getUUID(), and a
 * foreign key to PROCESSOOCORRENCIA, both in a single ALTER TABLE.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao203 extends AtualizacaoDeBancoBase {

	public Atualizacao203(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE PROCESSOANEXO ");
		// NULL keeps existing rows valid under the new foreign key.
		sql.append("   ADD COLUMN IDPROCESSOOCORRENCIA " + ddlUtil.getUUID() + " NULL, ");
		sql.append("   ADD CONSTRAINT FK_PROCANEXO_PROCESSOOCORRENCIA FOREIGN KEY (IDPROCESSOOCORRENCIA) REFERENCES PROCESSOOCORRENCIA(IDPROCESSOOCORRENCIA) ");
		executor.executar(sql);
	}

}
