/*
 * Creates PROCESSOANEXOASSINATURA as a child table of PROCESSOANEXO. The signed content and the
 * signature are ddlUtil.getBlob() columns, and the signer, issuer, validity window and hash are
 * all NOT NULL. The statement is built in a StringBuilder and run once through the inherited
 * executor.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao059 extends AtualizacaoDeBancoBase {

    public Atualizacao059(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        StringBuilder sql = new StringBuilder();
        sql.append(" CREATE TABLE PROCESSOANEXOASSINATURA( ");
        // Column order matters here. Atualizacao060 fills this table with a positional INSERT ...
        // SELECT, so its fifteen selected values must line up with these fifteen columns in this
        // exact order.
        sql.append("	IDPROCESSOANEXOASSINATURA" + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("	IDPROCESSOANEXO" + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("	CODIGO INTEGER NOT NULL, ");
        sql.append("	ANEXOASSINADO " + ddlUtil.getBlob() + " NOT NULL, ");
        sql.append("	ASSINADOR VARCHAR(250) NOT NULL, ");
        sql.append("	EMISSOR VARCHAR(250) NOT NULL, ");
        sql.append("	INICIOVALIDADE TIMESTAMP NOT NULL, ");
        sql.append("	FIMVALIDADE TIMESTAMP NOT NULL, ");
        sql.append("	HASHANEXOASSINADO VARCHAR(250) NOT NULL, ");
        sql.append("    ASSINATURA " + ddlUtil.getBlob() + " NOT NULL, ");
        sql.append("	IDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
        sql.append("	IDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");
        sql.append("	IDREGISTRORECEPCAO" + ddlUtil.getUUID() + ", ");
        sql.append("	CONSTRAINT PK_PROCESSOANEXOASSINATURA PRIMARY KEY (IDPROCESSOANEXOASSINATURA), ");
        // This is the only foreign key, pointing to PROCESSOANEXO. IDETAPAPROCESSO is added to
        // this table later, by Atualizacao068.
        sql.append("	CONSTRAINT FK_PROCANEXOASS_PROCANEXO FOREIGN KEY (IDPROCESSOANEXO) REFERENCES PROCESSOANEXO(IDPROCESSOANEXO) ");
        sql.append(" ); ");

        executor.executar(sql);
    }

}
