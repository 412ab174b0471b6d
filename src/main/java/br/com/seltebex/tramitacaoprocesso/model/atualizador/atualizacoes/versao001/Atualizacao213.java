/*
 * Adds a foreign key from PROCESSOREQUERENTE.IDLOCALREQUERENTE to
 * LOCALTRAMITACAO.IDLOCALTRAMITACAO.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao213 extends AtualizacaoDeBancoBase {

    public Atualizacao213(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        
        sql.append(" ALTER TABLE PROCESSOREQUERENTE ");
        // Needs the column from Atualizacao212 first. Creating the key fails if any non-null
        // IDLOCALREQUERENTE lacks a matching LOCALTRAMITACAO row, while NULL values pass the
        // check.
        sql.append("   ADD CONSTRAINT FK_PROCREQUERENTE_LOCAL FOREIGN KEY (IDLOCALREQUERENTE) REFERENCES LOCALTRAMITACAO(IDLOCALTRAMITACAO) ");

        executor.executar(sql);
    }

}
