/*
 * Adds an IDTIPOARQUIVO column to TIPOFLUXOPROCESSO; ddlUtil.getAddColumn() supplies the text
 * between ADD and the column name, and getUUID() the type.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao035 extends AtualizacaoDeBancoBase {

	public Atualizacao035(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		// No NOT NULL is given, so rows already in the table stay valid with the column empty.
		sql.append(" ALTER TABLE TIPOFLUXOPROCESSO ADD "+ddlUtil.getAddColumn()+" IDTIPOARQUIVO "+ddlUtil.getUUID()+" ");
		
		executor.executar(sql);
	}

}
