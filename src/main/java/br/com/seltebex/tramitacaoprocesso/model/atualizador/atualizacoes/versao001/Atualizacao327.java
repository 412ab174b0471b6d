/*
 * Creates MESAVIRTUALPASTAPROCESSO, a link table in which each row pairs one IDMESAVIRTUALPASTA
 * with one IDPROCESSO and carries creation, update and exclusion audit columns. IF NOT EXISTS
 * skips creation if the table exists.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao327 extends AtualizacaoDeBancoBase {


    public Atualizacao327(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        sql.append(" CREATE TABLE IF NOT EXISTS MESAVIRTUALPASTAPROCESSO( ");
        // Every id column takes its type from ddlUtil.getUUID(), which has to be compatible with
        // the key types of MESAVIRTUALPASTA and PROCESSO for the foreign keys to be accepted.
        sql.append("	IDMESAVIRTUALPASTAPROCESSO "+ddlUtil.getUUID()+"  NOT NULL, ");
        sql.append("	IDMESAVIRTUALPASTA "+ddlUtil.getUUID()+" NOT NULL, ");
        sql.append("	IDPROCESSO "+ddlUtil.getUUID()+" NOT NULL, ");
        sql.append("	IDUSUARIOCRIADOR "+ddlUtil.getUUID()+" NOT NULL, ");
        sql.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
        sql.append("	IDUSUARIOATUALIZADOR "+ddlUtil.getUUID()+" NULL, ");
        sql.append("	DATAATUALIZACAO TIMESTAMP NULL, ");
        sql.append("	IDUSUARIOEXCLUIDOR "+ddlUtil.getUUID()+" NULL, ");
        sql.append("	DATAEXCLUSAO TIMESTAMP NULL, ");
        sql.append("   CONSTRAINT PK_IDMESAVIRTUALPASTAPROCESSO PRIMARY KEY (IDMESAVIRTUALPASTAPROCESSO), ");
        // Both foreign keys need MESAVIRTUALPASTA and PROCESSO to exist first, and each inserted
        // row must point at existing rows there. No unique constraint covers the pair, so the same
        // folder and process can be linked twice.
        sql.append("   CONSTRAINT FK_MESAVIRTUALPASTAPROCESSO_MESAVIRTUALPASTA FOREIGN KEY (IDMESAVIRTUALPASTA) REFERENCES MESAVIRTUALPASTA(IDMESAVIRTUALPASTA), ");
        sql.append("   CONSTRAINT FK_MESAVIRTUALPASTAPROCESSO_PROCESSO FOREIGN KEY (IDPROCESSO) REFERENCES PROCESSO(IDPROCESSO) ");
        sql.append(" ); ");
        executor.executar(sql);
    }
}
