/*
 * Creates the REGISTRORECEPCAO table, keyed by a UUID-typed id and holding a client id, integer
 * type and status codes, a timestamp and a required remote address of up to 500 characters. Here "
 * NOT NULL" carries its own leading space after each getUUID type text.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao003 extends AtualizacaoDeBancoBase {

    public Atualizacao003(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" CREATE TABLE REGISTRORECEPCAO ( ");
        sql.append("\tIDREGISTRORECEPCAO" + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("\tIDCLIENTE" + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("\tTIPO INTEGER NOT NULL, ");
        sql.append("\tSTATUS INTEGER NOT NULL, ");
        sql.append("\tDATA TIMESTAMP NOT NULL, ");
        sql.append("\tENDERECOREMOTO VARCHAR(500) NOT NULL, ");
        sql.append("\tCONSTRAINT PK_REGISTRORECEPCAO PRIMARY KEY (IDREGISTRORECEPCAO) ");
        sql.append(" ); ");
        executor.executar(sql);
    }

}
