package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao293 extends AtualizacaoDeBancoBase {

	public Atualizacao293(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {		
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE DOCUMENTO ");
		sql.append("	ADD COLUMN IDMESAVIRTUALPASTA " + ddlUtil.getUUID() + " NULL, ");
		sql.append("    ADD CONSTRAINT FK_DOCUMENTO_MESAVIRTUALPASTA FOREIGN KEY (IDMESAVIRTUALPASTA) REFERENCES MESAVIRTUALPASTA(IDMESAVIRTUALPASTA); ");
		// The three statements are separated by semicolons and sent together in a single executor
		// call.
		sql.append(" DROP TABLE MESAVIRTUALPASTADOCUMENTO; ");
		sql.append(" DROP TABLE MESAVIRTUALPASTAPROCESSO; ");
		executor.executar(sql);
	}
}
