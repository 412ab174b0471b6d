/*
 * Creates CIDADEIBGE, keyed by the integer CODIGOIBGE. The unique pair of NOMEMUNICIPIO and UF
 * lets the same municipality name appear in different states, but only once within a single state.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao004 extends AtualizacaoDeBancoBase {

	public Atualizacao004(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" CREATE TABLE CIDADEIBGE ( ");
		sql.append(" \tCODIGOIBGE INTEGER NOT NULL, ");
		sql.append(" \tNOMEMUNICIPIO VARCHAR(100) NOT NULL, ");
		sql.append(" \tUF VARCHAR(2) NOT NULL, ");
		sql.append(" \tCONSTRAINT PK_CIDADEIBGE PRIMARY KEY (CODIGOIBGE), ");
		sql.append(" \tCONSTRAINT AK_CIDADEIBGE_01 UNIQUE (NOMEMUNICIPIO, UF) ");
		sql.append(" ); ");
		executor.executar(sql);
	}

}
