/*
 * Creates CONFIGAVISOUSUARIO, keyed by IDCONFIGAVISOUSUARIO, holding a CONECTADO integer per
 * IDUSUARIO plus creation, update and exclusion audit columns. IF NOT EXISTS skips creation when
 * the table is already there.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao324 extends AtualizacaoDeBancoBase {


    public Atualizacao324(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" CREATE TABLE IF NOT EXISTS CONFIGAVISOUSUARIO( ");
        // Each id column takes its type text from ddlUtil.getUUID(), so id types follow that
        // helper rather than a literal here.
        sql.append("	IDCONFIGAVISOUSUARIO "+ddlUtil.getUUID()+"  NOT NULL, ");
        // IDUSUARIO has no foreign key, so the database does not check it against any other table.
        sql.append("	IDUSUARIO "+ddlUtil.getUUID()+" NOT NULL, ");
        sql.append("	CONECTADO INTEGER NOT NULL, ");
        sql.append("	IDUSUARIOCRIADOR "+ddlUtil.getUUID()+" NOT NULL, ");
        sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
        sql.append("	IDUSUARIOATUALIZADOR "+ddlUtil.getUUID()+" NULL, ");
        sql.append("	DATAATUALIZACAO TIMESTAMP NULL, ");
        sql.append("	IDUSUARIOEXCLUIDOR "+ddlUtil.getUUID()+" NULL, ");
        sql.append("	DATAEXCLUSAO TIMESTAMP NULL, ");
        sql.append("   CONSTRAINT PK_IDCONFIGAVISOUSUARIO PRIMARY KEY (IDCONFIGAVISOUSUARIO) ");
        sql.append(" ); ");
        executor.executar(sql);
    }
}
