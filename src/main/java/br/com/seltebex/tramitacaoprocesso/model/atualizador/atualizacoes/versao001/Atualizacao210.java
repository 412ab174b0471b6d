/*
 * Creates the PROCESSOREQUERENTE table. Each row belongs to a PROCESSO row through IDPROCESSO and
 * carries a person's identification, address, contact and audit data. The whole CREATE TABLE
 * statement is built in one StringBuilder and sent in a single executor.executar call.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao210 extends AtualizacaoDeBancoBase {

    public Atualizacao210(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        
        sql.append(" CREATE TABLE PROCESSOREQUERENTE( ");
        // The id column types come from ddlUtil.getUUID(), so IDPROCESSO must match the type of
        // PROCESSO.IDPROCESSO for the foreign key below to be accepted.
        sql.append("	IDPROCESSOREQUERENTE" + ddlUtil.getUUID() + " NOT NULL, ");
        sql.append("	IDPROCESSO" + ddlUtil.getUUID() + " NOT NULL, ");

        // Apart from the id and audit columns, PRINCIPAL and SIGILO are the only NOT NULL columns,
        // so every insert must supply both.
        sql.append("	PRINCIPAL VARCHAR(1) NOT NULL, ");
        sql.append("	SIGILO INTEGER NOT NULL, ");
        
        sql.append("	TIPOPESSOA VARCHAR(50), ");
        
        sql.append("	CPFCNPJ VARCHAR(14), ");
        sql.append("	NOME VARCHAR(250), ");
        sql.append("	NOMEFANTASIA VARCHAR(250), ");
        
        sql.append("	CEP VARCHAR(8), ");
        sql.append("	ENDERECO VARCHAR(250), ");
        sql.append("	NUMERO VARCHAR(50), ");
        sql.append("	COMPLEMENTO VARCHAR(250), ");
        sql.append("	BAIRRO VARCHAR(250), ");
        sql.append("	UF VARCHAR(2), ");
        sql.append("	CIDADE INTEGER, ");
        
        sql.append("	RG VARCHAR(50), ");
        sql.append("	DATANASCIMENTO TIMESTAMP, ");
        
        // TELEFONE and CELULAR start at 10 and 11 characters, and Atualizacao221 later widens both
        // to 20.
        sql.append("	TELEFONE VARCHAR(10), ");
        sql.append("	CELULAR VARCHAR(11), ");
        sql.append("	EMAIL VARCHAR(250), ");
        sql.append("	SITE VARCHAR(250), ");
        
        sql.append("	INSCRICAOESTADUAL VARCHAR(50), ");
        sql.append("	INSCRICAOMUNICIPAL VARCHAR(50), ");
        
        sql.append("	HORASSOLICITADAS INTEGER, ");
        
        // The four audit columns are mandatory, so inserts must fill in the creator, creation
        // time, updater and update time.
        sql.append("	IDUSUARIOCRIADOR" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
        sql.append("	IDUSUARIOATUALIZADOR" + ddlUtil.getUUID() + "NOT NULL, ");
        sql.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");
        
        sql.append("	CONSTRAINT PK_PROCESSOREQUERENTE PRIMARY KEY (IDPROCESSOREQUERENTE), ");
        // The foreign key needs PROCESSO to exist with an IDPROCESSO column, and it rejects rows
        // that point at a missing process.
        sql.append("	CONSTRAINT FK_PROCREQUERENTE_PROC FOREIGN KEY (IDPROCESSO) REFERENCES PROCESSO(IDPROCESSO) ");
        sql.append(" ); ");

        executor.executar(sql);
    }

}
