/*
 * Creates ANEXODOCANTERIOR, whose rows point at another record by table name (TABELA) and id
 * (IDTABELA) and hold file details and a reason, in one executor call.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao305 extends AtualizacaoDeBancoBase {

    public Atualizacao305(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ANEXODOCANTERIOR ( ");
        // Id columns get their type from ddlUtil.getUUID() rather than from a fixed SQL type
        // written here.
        sql.append("\tIDANEXODOCANTERIOR " + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("\tIDCLIENTE " + ddlUtil.getUUID() + " NOT NULL, ");
        // No foreign key is declared, so the database does not check that IDTABELA exists in the
        // table that TABELA names.
        sql.append("\tIDTABELA " + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("\tTABELA VARCHAR(50) NOT NULL, ");
        sql.append("\tNOMEARQUIVO VARCHAR(255) NOT NULL, ");
        sql.append("\tMIME VARCHAR(255) NOT NULL, ");
        sql.append("\tNOMEVERDADEIROARQUIVO VARCHAR(255) NOT NULL, ");
        sql.append("\tMOTIVO VARCHAR(255) NOT NULL, ");
        sql.append("\tIDUSUARIOCRIADOR " + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("\tDATACRIACAO TIMESTAMP NOT NULL, ");
        // Unlike the tables relaxed in Atualizacao304, both update columns are NOT NULL here; only
        // IDREGISTRORECEPCAO may be left empty.
        sql.append("\tIDUSUARIOATUALIZADOR " + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("\tDATAATUALIZACAO TIMESTAMP NOT NULL, ");
        sql.append("\tIDREGISTRORECEPCAO " + ddlUtil.getUUID() + ", ");
        sql.append("\tCONSTRAINT PK_ANEXODOCANTERIOR PRIMARY KEY (IDANEXODOCANTERIOR) ");
        sql.append(" ); ");
        executor.executar(sql);
    }

}
