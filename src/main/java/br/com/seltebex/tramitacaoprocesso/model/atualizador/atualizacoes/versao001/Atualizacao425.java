package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Cria em CONFIGEMAIL a coluna DIASENVIOEMAILPENDENCIA (os dias da semana do envio, gravados por DiasSemanaConverter).
 */
public class Atualizacao425 extends AtualizacaoDeBancoBase {

	public Atualizacao425(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		final var sql = new StringBuilder();

		sql.append(" ALTER TABLE CONFIGEMAIL ADD " + ddlUtil.getAddColumn() + " IF NOT EXISTS DIASENVIOEMAILPENDENCIA VARCHAR(100); ");

		executor.executar(sql);
	}
}
