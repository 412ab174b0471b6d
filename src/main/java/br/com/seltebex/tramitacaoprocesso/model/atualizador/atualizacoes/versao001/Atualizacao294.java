package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao294 extends AtualizacaoDeBancoBase {

	public Atualizacao294(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {		
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE DOCUMENTOASSINATURA ");
		sql.append("	ADD COLUMN IDGRUPOASSINANTE " + ddlUtil.getUUID() + " NULL, ");
		// Existing rows get 0 from the default, which lets this NOT NULL column be added to a
		// table that already has data.
		sql.append("	ADD COLUMN OBRIGATORIO INTEGER NOT NULL DEFAULT 0, ");
		sql.append("    ADD CONSTRAINT FK_DOCUMENTOASSINATURA_GRUPOASSINANTE FOREIGN KEY (IDGRUPOASSINANTE) REFERENCES GRUPOASSINANTE(IDGRUPOASSINANTE) ");
		executor.executar(sql);
	}
}
