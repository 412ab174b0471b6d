/*
 * Creates the PROCESSO table in one CREATE TABLE statement built in a StringBuilder and run by
 * executor.executar. The requester columns are mostly nullable, the process-location columns
 * mostly NOT NULL, and the audit columns shared with the other tables follow. Four foreign keys
 * point at TIPOFLUXOPROCESSO, LOCALTRAMITACAO and CIDADEIBGE, so those tables and their referenced
 * keys must exist before this runs.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao047 extends AtualizacaoDeBancoBase {

	public Atualizacao047(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		
		sql.append(" CREATE TABLE PROCESSO( ");
		sql.append("	IDPROCESSO"+ddlUtil.getUUID()+" NOT NULL, ");
		sql.append("	IDCLIENTE"+ddlUtil.getUUID()+" NOT NULL, ");
		sql.append("	CODIGO INTEGER NOT NULL, ");
		// Required link to the flow type, checked by FK_PROCESSO_TIPOFLUXPROC at the end.
		sql.append("	IDTIPOFLUXOPROCESSO"+ddlUtil.getUUID()+" NOT NULL, ");
		sql.append("	LIACEITO VARCHAR(1) NOT NULL, ");
		// IDLOCALTRAMITACAO may be null; the foreign key checks only values that are present.
		sql.append("	IDLOCALTRAMITACAO"+ddlUtil.getUUID()+", ");
		sql.append("	SIGILOREQUERENTE INTEGER NOT NULL, ");
		sql.append("	TIPOPESSOAREQUERENTE VARCHAR(50), ");
		sql.append("	CPFCNPJREQUERENTE VARCHAR(14), ");
		sql.append("	NOMEREQUERENTE VARCHAR(250), ");
		sql.append("	NOMEFANTASIA VARCHAR(250), ");
		sql.append("	CEPREQUERENTE VARCHAR(8), ");
		sql.append("	ENDERECOREQUERENTE VARCHAR(250), ");
		sql.append("	NUMEROREQUERENTE VARCHAR(50), ");
		sql.append("	COMPLEMENTOREQUERENTE VARCHAR(250), ");
		sql.append("	BAIRROREQUERENTE VARCHAR(250), ");
		sql.append("	UFREQUERENTE VARCHAR(2), ");
		// Integer matched against CIDADEIBGE.CODIGOIBGE by FK_PROCESSO_CIDADE_REQ; it is optional
		// here, unlike CIDADEPROCESSO.
		sql.append("	CIDADEREQUERENTE INTEGER, ");
		sql.append("	RGREQUERENTE VARCHAR(50), ");
		sql.append("	DATANASCIMENTOREQUERENTE TIMESTAMP, ");
		sql.append("	TELEFONEREQUERENTE VARCHAR(10), ");
		sql.append("	CELULARREQUERENTE VARCHAR(11), ");
		sql.append("	EMAILREQUERENTE VARCHAR(250), ");
		sql.append("	SITEREQUERENTE VARCHAR(250), ");
		sql.append("	INSCRICAOESTADUALREQUERENTE VARCHAR(50), ");
		sql.append("	INSCRICAOMUNICIPALREQUERENTE VARCHAR(50), ");
		sql.append("	HORASSOLICITADASREQUERENTE INTEGER, ");		
		// Location columns from here through CIDADEPROCESSO are NOT NULL except
		// COMPLEMENTOPROCESSO, so an insert must supply them whatever MESMOENDERECOPROCESSO holds.
		sql.append("	MESMOENDERECOPROCESSO INTEGER NOT NULL, ");
		sql.append("	CEPPROCESSO VARCHAR(8) NOT NULL, ");
		sql.append("	ENDERECOPROCESSO VARCHAR(250) NOT NULL, ");
		sql.append("	NUMEROPROCESSO VARCHAR(50) NOT NULL, ");
		sql.append("	COMPLEMENTOPROCESSO VARCHAR(250), ");
		sql.append("	BAIRROPROCESSO VARCHAR(250) NOT NULL, ");
		sql.append("	UFPROCESSO VARCHAR(2) NOT NULL, ");
		sql.append("	CIDADEPROCESSO INTEGER NOT NULL, ");
		sql.append("	MESMOREQUERENTEPROCESSO INTEGER NOT NULL, ");
		sql.append("	NOMEPROCESSO VARCHAR(250), ");
		sql.append("	TELEFONEPROCESSO VARCHAR(10), ");
		sql.append("	CELULARPROCESSO VARCHAR(11), ");
		sql.append("	EMAILPROCESSO VARCHAR(250), ");	
		// DESCRICAOPROCESSO is required while DOCUMENTOPROCESSO is optional; both take their type
		// from ddlUtil.getText().
		sql.append("	DESCRICAOPROCESSO "+ddlUtil.getText()+" NOT NULL, ");		
		sql.append("	ASSINARPROCESSO INTEGER NOT NULL, ");	
		sql.append("	DOCUMENTOPROCESSO "+ddlUtil.getText()+" , ");		
				
		// Same audit columns as TIPOARQUIVO, MODELODOC and PROCESSOANEXO; IDREGISTRORECEPCAO is
		// the only nullable one.
		sql.append("	IDUSUARIOCRIADOR"+ddlUtil.getUUID()+"NOT NULL, ");
		sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
		sql.append("	IDUSUARIOATUALIZADOR"+ddlUtil.getUUID()+"NOT NULL, ");
		sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");
		sql.append("	IDREGISTRORECEPCAO"+ddlUtil.getUUID()+", ");
		sql.append("	CONSTRAINT PK_PROCESSO PRIMARY KEY (IDPROCESSO), ");
		// CODIGO is unique per IDCLIENTE, not across the whole table.
		sql.append("	CONSTRAINT AK_PROCESSO_01 UNIQUE (IDCLIENTE, CODIGO), ");
		sql.append("	CONSTRAINT FK_PROCESSO_TIPOFLUXPROC FOREIGN KEY (IDTIPOFLUXOPROCESSO) REFERENCES TIPOFLUXOPROCESSO(IDTIPOFLUXOPROCESSO), ");
		sql.append("	CONSTRAINT FK_PROCESSO_LOCAL_TRAMI FOREIGN KEY (IDLOCALTRAMITACAO) REFERENCES LOCALTRAMITACAO(IDLOCALTRAMITACAO), ");
		// Both city columns reference the same CIDADEIBGE key, so each needs its own named
		// constraint.
		sql.append("	CONSTRAINT FK_PROCESSO_CIDADE_REQ FOREIGN KEY (CIDADEREQUERENTE) REFERENCES CIDADEIBGE(CODIGOIBGE), ");
		sql.append("	CONSTRAINT FK_PROCESSO_CIDADE_PRO FOREIGN KEY (CIDADEPROCESSO) REFERENCES CIDADEIBGE(CODIGOIBGE) ");		
		sql.append(" ); ");
		
		executor.executar(sql);		
	}

}
