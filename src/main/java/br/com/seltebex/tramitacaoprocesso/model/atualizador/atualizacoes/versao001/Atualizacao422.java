/*
 * Adds one nullable UUID column to PROCESSOOCORRENCIA, taking its type from ddlUtil. IF NOT EXISTS
 * makes reruns harmless.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Cria em PROCESSOOCORRENCIA a coluna IDPROCESSOANEXO.
 */
public class Atualizacao422 extends AtualizacaoDeBancoBase {

	public Atualizacao422(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		final var sql = new StringBuilder();

		// No default is given, so existing rows hold null here.
		sql.append(" ALTER TABLE PROCESSOOCORRENCIA ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS IDPROCESSOANEXO " + ddlUtil.getUUID() + "; ");

		executor.executar(sql);
	}
}
