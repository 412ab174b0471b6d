/*
 * Creates CONFIGEMAIL with one row per client. Each row holds the SMTP connection settings and,
 * for each kind of notification, a subject, a body and in some cases a one-character send flag.
 * IDCLIENTE is the primary key, so a client can have only one configuration row. Subjects are
 * VARCHAR(250) and bodies use the long-text type from ddlUtil.getText().
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao180 extends AtualizacaoDeBancoBase {

	public Atualizacao180(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();
		
		sql.append(" CREATE TABLE CONFIGEMAIL ( ");
		sql.append( "\tIDCLIENTE " + ddlUtil.getUUID() + " NOT NULL, ");
		// SERVIDORSMTP, USUARIOSMTP, SENHASMTP and POSTASMTP are all required. POSTASMTP is stored
		// as text of up to 10 characters.
		sql.append( "\tSERVIDORSMTP VARCHAR(250) NOT NULL, ");
		sql.append( "\tUSUARIOSMTP VARCHAR(250) NOT NULL, ");
		sql.append( "\tSENHASMTP VARCHAR(50) NOT NULL, ");
		sql.append( "\tPOSTASMTP VARCHAR(10) NOT NULL, ");
		// PROTOCOLOSEGURANCA is a nullable integer code whose values are not defined in this step.
		sql.append( "\tPROTOCOLOSEGURANCA INTEGER NULL, ");
		sql.append( "\tASSUNTOEMAILPROCESSOABERTO VARCHAR(250) NULL, ");
		sql.append( "\tCORPOEMAILPROCESSOABERTO " + ddlUtil.getText() +" NULL, ");
		sql.append( "\tASSUNTOEMAILPROCESSOREJEITADO VARCHAR(250) NULL, ");
		sql.append( "\tCORPOEMAILPROCESSOREJEITADO " + ddlUtil.getText() + " NULL, ");
		// The one-character ENVIAR... columns sit beside their subject and body columns. All of
		// them are nullable, so rows inserted without them hold null.
		sql.append( "\tENVIAREMAILPROCESSOREJEITADO VARCHAR(1) NULL, ");
		sql.append( "\tASSUNTOEMAILESQUECINUMEROPROCESSO VARCHAR(250) NULL, ");
		sql.append( "\tCORPOEMAILESQUECINUMEROPROCESSO " + ddlUtil.getText() + " NULL, ");
		sql.append( "\tASSUNTOEMAILESQUECINUMEROPROCNAOENCONTRADO VARCHAR(250) NULL, ");
		sql.append( "\tCORPOEMAILESQUECINUMEROPROCNAOENCONTRADO " + ddlUtil.getText() + " NULL, ");
		sql.append( "\tASSUNTOEMAILPROCESSOFINALIZADO VARCHAR(250) NULL, ");
		sql.append( "\tCORPOEMAILPROCESSOFINALIZADO " + ddlUtil.getText() + " NULL, ");
		sql.append( "\tASSUNTOEMAILPROCESSOENCAMINHADO VARCHAR(250) NULL, ");
		sql.append( "\tCORPOEMAILPROCESSOENCAMINHADO " + ddlUtil.getText() + " NULL, ");
		sql.append( "\tASSUNTOEMAILATUALIZACAOCADASTRAL VARCHAR(250) NULL, ");
		sql.append( "\tCORPOEMAILATUALIZACAOCADASTRAL " + ddlUtil.getText() + " NULL, ");
		sql.append( "\tENVIAREMAILREQUERENTEPROCENCAMINHADO VARCHAR(1) NULL, ");
		sql.append( "\tASSUNTOEMAILREQUERENTEPROCENCAMINHADO VARCHAR(250) NULL, ");
		sql.append( "\tCORPOEMAILREQUERENTEPROCENCAMINHADO " + ddlUtil.getText() + " NULL, ");
		sql.append( "\tENVIAREMAILDESTINATARIOPROCENCAMINHADO VARCHAR(1) NULL, ");
		sql.append( "\tASSUNTOEMAILDESTINATARIOPROCENCAMINHADO VARCHAR(250) NULL, ");
		sql.append( "\tCORPOEMAILDESTINATARIOPROCENCAMINHADO " + ddlUtil.getText() + " NULL, ");
		sql.append( "\tENVIAREMAILPROTOCOLOWEB VARCHAR(1) NULL, ");
		sql.append( "\tEMAILRESPONSAVELPROCESSOWEB VARCHAR(250) NULL, ");
		// ASSUNTOEMAILPROCESSOWEB is the only subject declared NOT NULL, so every inserted row
		// must supply it.
		sql.append( "\tASSUNTOEMAILPROCESSOWEB VARCHAR(250) NOT NULL, ");
		sql.append( "\tCORPOEMAILPROCESSOWEB " + ddlUtil.getText() + " NULL, ");
		sql.append( "\tENVIAREMAILOCORRENCIACOMASSINATURA VARCHAR(1) NULL, ");
		sql.append( "\tASSUNTOEMAILPROCENCAMINHADOASSINATURA VARCHAR(250) NULL, ");
		sql.append( "\tCORPOEMAILPROCENCAMINHADOASSINATURA " + ddlUtil.getText() + " NULL, ");
		sql.append( "\tENVIAREMAILPESQUISASATISFACAO VARCHAR(1) NULL, ");
		sql.append( "\tASSUNTOEMAILPESQUISASATISFACAO VARCHAR(250) NULL, ");
		sql.append( "\tCORPOEMAILPESQUISASATISFACAO " + ddlUtil.getText() + " NULL, ");
		
		// The key constraint is the last item, so it has no trailing comma before the closing
		// parenthesis.
		sql.append( "\tCONSTRAINT PK_IDCLIENTE PRIMARY KEY (IDCLIENTE) ");
		sql.append(" ); ");
		
		executor.executar(sql);
	}

}
