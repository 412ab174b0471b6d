/*
 * Adds a foreign key from TIPOARQUIVO.IDFORMATOARQUIVO to FORMATOARQUIVO. Each non-null code set
 * earlier (0 to 4) must exist in FORMATOARQUIVO, or the constraint cannot be created; nulls are
 * allowed.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao167 extends AtualizacaoDeBancoBase {

	public Atualizacao167(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" ALTER TABLE TIPOARQUIVO ADD CONSTRAINT FK_TPARQUIVO_FORMATOACEITO FOREIGN KEY (IDFORMATOARQUIVO) REFERENCES FORMATOARQUIVO(IDFORMATOARQUIVO) ");
		executor.executar(sql);
	}

}
