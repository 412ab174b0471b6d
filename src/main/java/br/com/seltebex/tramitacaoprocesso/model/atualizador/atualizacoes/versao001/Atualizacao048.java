/*
 * Creates PROCESSOANEXO, whose rows hold an ANEXO blob, its NOME and signing details.
 * FK_PROCANEXO_PROC ties each row to a PROCESSO, so this must run after Atualizacao047 creates
 * that table.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao048 extends AtualizacaoDeBancoBase {

	public Atualizacao048(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		
		sql.append(" CREATE TABLE PROCESSOANEXO( ");
		sql.append("	IDPROCESSOANEXO"+ddlUtil.getUUID()+" NOT NULL, ");
		sql.append("	IDPROCESSO"+ddlUtil.getUUID()+" NOT NULL, ");
		// ANEXO, with its type from ddlUtil.getBlob(), is required; ANEXOASSINADO and the
		// ASSINADOR, TIPOCERTIFICADO and validity columns below are nullable, so a row can exist
		// before they are filled.
		sql.append("	ANEXO "+ddlUtil.getBlob()+" NOT NULL, ");
		sql.append("	NOME VARCHAR(250) NOT NULL, ");		
		sql.append("	ANEXOASSINADO "+ddlUtil.getBlob()+", ");
		sql.append("	ASSINADOR VARCHAR(250), ");
		sql.append("	TIPOCERTIFICADO VARCHAR(250), ");
		sql.append("	INICIOVALIDADE TIMESTAMP, ");
		sql.append("	FIMVALIDADE TIMESTAMP, ");
		
		// HASHANEXO is NOT NULL, so the hash text must be given on every insert.
		sql.append("	HASHANEXO VARCHAR(250) NOT NULL, ");
		sql.append("	IDUSUARIOCRIADOR"+ddlUtil.getUUID()+"NOT NULL, ");
		sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
		sql.append("	IDUSUARIOATUALIZADOR"+ddlUtil.getUUID()+"NOT NULL, ");
		sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");
		sql.append("	IDREGISTRORECEPCAO"+ddlUtil.getUUID()+", ");		
		sql.append("	CONSTRAINT PK_PROCESSOANEXO PRIMARY KEY (IDPROCESSOANEXO), ");
		sql.append("	CONSTRAINT FK_PROCANEXO_PROC FOREIGN KEY (IDPROCESSO) REFERENCES PROCESSO(IDPROCESSO) ");		
		sql.append(" ); ");
		
		executor.executar(sql);		
	}

}
