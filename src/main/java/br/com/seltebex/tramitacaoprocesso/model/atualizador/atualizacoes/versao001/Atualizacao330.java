/*
 * Creates SEQUENCIAPROCESSO, keyed by IDSEQUENCIAPROCESSO, with an IDCLIENTE and a
 * CODIGOSEQUENCIAPROCESSO per row plus creation, update and exclusion audit columns. IF NOT EXISTS
 * skips creation when the table exists.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao330 extends AtualizacaoDeBancoBase {


    public Atualizacao330(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" CREATE TABLE IF NOT EXISTS SEQUENCIAPROCESSO( ");
        sql.append("	IDSEQUENCIAPROCESSO "+ddlUtil.getUUID()+"  NOT NULL, ");
        // IDCLIENTE has no foreign key or unique constraint, so the database allows one client to
        // have several rows.
        sql.append("	IDCLIENTE "+ddlUtil.getUUID()+" NOT NULL, ");
        // The code is stored as text of up to 50 characters, not as a number, so SQL compares it
        // as strings unless it is cast: '9' sorts after '10'.
        sql.append("	CODIGOSEQUENCIAPROCESSO VARCHAR(50) NOT NULL, ");
        sql.append("	IDUSUARIOCRIADOR "+ddlUtil.getUUID()+" NOT NULL, ");
        sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
        sql.append("	IDUSUARIOATUALIZADOR "+ddlUtil.getUUID()+" NULL, ");
        sql.append("	DATAATUALIZACAO TIMESTAMP NULL, ");
        sql.append("	IDUSUARIOEXCLUIDOR "+ddlUtil.getUUID()+" NULL, ");
        sql.append("	DATAEXCLUSAO TIMESTAMP NULL, ");
        sql.append("   CONSTRAINT PK_IDSEQUENCIAPROCESSO PRIMARY KEY (IDSEQUENCIAPROCESSO) ");
        sql.append(" ); ");
        executor.executar(sql);
    }
}
