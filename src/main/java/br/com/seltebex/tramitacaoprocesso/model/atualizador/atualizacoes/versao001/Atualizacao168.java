/*
 * Creates TIPOPROCESSOEXTERNO in one CREATE TABLE statement built piece by piece. Key and
 * identifier columns take their type text from ddlUtil.getUUID(). Each row must point to an
 * existing TIPOFLUXOPROCESSO.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao168 extends AtualizacaoDeBancoBase {

	public Atualizacao168(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		
		sql.append(" CREATE TABLE TIPOPROCESSOEXTERNO ( ");
		// Each column line starts with a tab and ends with a comma. Only the last constraint line
		// has no comma, so the closing parenthesis parses.
		sql.append( "\tIDTIPOPROCESSOEXTERNO " + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append( "\tCODIGO INTEGER NOT NULL, ");
		sql.append( "\tIDCLIENTE " + ddlUtil.getUUID() + " NOT NULL, ");
		sql.append( "\tIDTIPOFLUXOPROCESSO " + ddlUtil.getUUID() + " NOT NULL, ");
		// NOME is the only column here left nullable.
		sql.append( "\tNOME VARCHAR(250), ");
		sql.append( "\tDESCRICAO VARCHAR(250) NOT NULL, ");
		sql.append( "\tICONE VARCHAR(250) NOT NULL, ");
		sql.append( "\tIDUSUARIOCRIADOR"+ ddlUtil.getUUID() + "NOT NULL, ");
		sql.append( "\tDATACRIACAO TIMESTAMP NOT NULL, ");
		sql.append( "\tIDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append( "\tDATAATUALIZACAO TIMESTAMP NOT NULL, ");
		sql.append( "\tCONSTRAINT PK_TIPOPROCESSOEXTERNO PRIMARY KEY (IDTIPOPROCESSOEXTERNO), ");
		// The same CODIGO may repeat across clients but not within one client.
		sql.append( "\tCONSTRAINT AK_TIPOPROCESSOEXTERNO_01 UNIQUE (CODIGO, IDCLIENTE), ");
		sql.append( "\tCONSTRAINT FK_TPPROCEXTERNO_TPFLXPROC FOREIGN KEY (IDTIPOFLUXOPROCESSO) REFERENCES TIPOFLUXOPROCESSO(IDTIPOFLUXOPROCESSO) ");
		sql.append(" ); ");
	
		executor.executar(sql);
	}

}
