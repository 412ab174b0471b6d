package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao291 extends AtualizacaoDeBancoBase {

	public Atualizacao291(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {		
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE DOCUMENTO ");
		// The default lets this NOT NULL column be added to a table that already holds rows. Each
		// existing row receives the default value.
		sql.append("	ADD COLUMN EXERCICIO INTEGER NOT NULL DEFAULT 2022, ");
		sql.append("	ADD COLUMN IDLOCALTRAMITACAO " + ddlUtil.getUUID() + " NULL, ");
		sql.append("    ADD CONSTRAINT FK_DOCUMENTO_LOCALTRAMITACAO FOREIGN KEY (IDLOCALTRAMITACAO) REFERENCES LOCALTRAMITACAO(IDLOCALTRAMITACAO) ");
		executor.executar(sql);
	}
}
