/*
 * Reshapes processorequerente in one executor call: two audit columns become optional,
 * idlocalrequerente is removed, and nullable exclusion columns are added.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao320 extends AtualizacaoDeBancoBase {

    public Atualizacao320(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        // The five statements are joined into one string separated by semicolons, and the leading
        // space on each fragment keeps them apart.
        sql.append(" ALTER TABLE processorequerente ALTER COLUMN idusuarioatualizador drop not null; ");
        // Dropping NOT NULL here lets Atualizacao321 copy rows from processo whose update user or
        // update date is null.
        sql.append(" ALTER TABLE processorequerente ALTER COLUMN dataatualizacao drop not null; ");
        sql.append(" ALTER TABLE processorequerente DROP COLUMN  idlocalrequerente; ");
        sql.append(" ALTER TABLE processorequerente ADD COLUMN idusuarioexcluidor VARCHAR(36) NULL; ");
        sql.append(" ALTER TABLE processorequerente ADD COLUMN dataexclusao TIMESTAMP NULL; ");

        executor.executar(sql);
    }

}
