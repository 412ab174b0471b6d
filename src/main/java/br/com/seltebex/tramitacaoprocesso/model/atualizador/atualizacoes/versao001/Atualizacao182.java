/*
 * Creates the CONFIGEMAIL table, which keys one row of e-mail settings by IDCLIENTE. Each row
 * holds the SMTP connection, a subject and body per process event, VARCHAR(1) switches for some of
 * those events, and creator/updater audit columns. The whole CREATE TABLE is assembled in one
 * StringBuilder and run by the inherited executor in a single call.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao182 extends AtualizacaoDeBancoBase {

	public Atualizacao182(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		sql.append(" CREATE TABLE CONFIGEMAIL ( ");
		// Column types for identifiers and long text come from ddlUtil.getUUID() and
		// ddlUtil.getText() rather than literals, so the same code yields whatever types that
		// helper supplies.
		sql.append("	IDCLIENTE " + ddlUtil.getUUID() + " NOT NULL, ");
		// The four SMTP connection columns are NOT NULL, so any row inserted later must carry
		// server, user, password and port.
		sql.append("	SERVIDORSMTP VARCHAR(250) NOT NULL, ");
		sql.append("	USUARIOSMTP VARCHAR(250) NOT NULL, ");
		sql.append("	SENHASMTP VARCHAR(50) NOT NULL, ");
		sql.append("	PORTASMTP VARCHAR(10) NOT NULL, ");
		sql.append("	PROTOCOLOSEGURANCA VARCHAR(100) NULL, ");
		sql.append("	ASSUNTOEMAILPROCESSOABERTO VARCHAR(250) NULL, ");
		sql.append("	CORPOEMAILPROCESSOABERTO " + ddlUtil.getText() + " NULL, ");
		sql.append("	ASSUNTOEMAILPROCESSOREJEITADO VARCHAR(250) NULL, ");
		sql.append("	CORPOEMAILPROCESSOREJEITADO " + ddlUtil.getText() + " NULL, ");
		sql.append("	ENVIAREMAILPROCESSOREJEITADO VARCHAR(1) NULL, ");
		sql.append("	ASSUNTOEMAILESQUECINUMEROPROCESSO VARCHAR(250) NULL, ");
		sql.append("	CORPOEMAILESQUECINUMEROPROCESSO " + ddlUtil.getText() + " NULL, ");
		sql.append("	CORPOEMAILESQUECINUMEROPROCNAOENCONTRADO " + ddlUtil.getText() + " NULL, ");
		sql.append("	ASSUNTOEMAILPROCESSOFINALIZADO VARCHAR(250) NULL, ");
		sql.append("	CORPOEMAILPROCESSOFINALIZADO " + ddlUtil.getText() + " NULL, ");
		sql.append("	ASSUNTOEMAILPROCESSOENCAMINHADO VARCHAR(250) NULL, ");
		sql.append("	CORPOEMAILPROCESSOENCAMINHADO " + ddlUtil.getText() + " NULL, ");
		sql.append("	ASSUNTOEMAILATUALIZACAOCADASTRAL VARCHAR(250) NULL, ");
		sql.append("	CORPOEMAILATUALIZACAOCADASTRAL " + ddlUtil.getText() + " NULL, ");
		sql.append("	ENVIAREMAILREQUERENTEPROCENCAMINHADO VARCHAR(1) NULL, ");
		sql.append("	ASSUNTOEMAILREQUERENTEPROCENCAMINHADO VARCHAR(250) NULL, ");
		sql.append("	CORPOEMAILREQUERENTEPROCENCAMINHADO " + ddlUtil.getText() + " NULL, ");
		sql.append("	ENVIAREMAILDESTINATARIOPROCENCAMINHADO VARCHAR(1) NULL, ");
		sql.append("	ASSUNTOEMAILDESTINATARIOPROCENCAMINHADO VARCHAR(250) NULL, ");
		sql.append("	CORPOEMAILDESTINATARIOPROCENCAMINHADO " + ddlUtil.getText() + " NULL, ");
		sql.append("	ENVIAREMAILPROTOCOLOWEB VARCHAR(1) NULL, ");
		sql.append("	EMAILRESPONSAVELPROCESSOWEB VARCHAR(250) NULL, ");
		// Unlike the other subject columns this one is NOT NULL. Because the table is new and
		// empty, the constraint cannot fail here, but every later insert must fill it.
		sql.append("	ASSUNTOEMAILPROCESSOWEB VARCHAR(250) NOT NULL, ");
		sql.append("	CORPOEMAILPROCESSOWEB " + ddlUtil.getText() + " NULL, ");
		sql.append("	ENVIAREMAILOCORRENCIACOMASSINATURA VARCHAR(1) NULL, ");
		sql.append("	ASSUNTOEMAILPROCENCAMINHADOASSINATURA VARCHAR(250) NULL, ");
		sql.append("	CORPOEMAILPROCENCAMINHADOASSINATURA " + ddlUtil.getText() + " NULL, ");
		sql.append("	ENVIAREMAILPESQUISASATISFACAO VARCHAR(1) NULL, ");
		sql.append("	ASSUNTOEMAILPESQUISASATISFACAO VARCHAR(250) NULL, ");
		sql.append("	CORPOEMAILPESQUISASATISFACAO " + ddlUtil.getText() + " NULL, ");
		sql.append("	IDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
		sql.append("	IDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
		sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");
		// IDCLIENTE alone is the primary key, so the table holds at most one configuration row per
		// client.
		sql.append("	CONSTRAINT PK_CONFIGEMAIL PRIMARY KEY (IDCLIENTE) ");
		sql.append(" ); ");

		executor.executar(sql);
	}

}
