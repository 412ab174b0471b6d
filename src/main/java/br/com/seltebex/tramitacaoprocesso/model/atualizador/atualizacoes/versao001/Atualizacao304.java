/*
 * Makes IDUSUARIOATUALIZADOR and DATAATUALIZACAO accept NULL on 32 tables, so rows can be inserted
 * or kept without an updating user or an update time. All 64 ALTER TABLE statements are appended
 * to one StringBuilder and sent in a single call to the executor inherited from
 * AtualizacaoDeBancoBase. The class keeps no state of its own. The version given at construction
 * goes straight to the base class.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao304 extends AtualizacaoDeBancoBase {

    /**
     * Takes the version this update stands for and hands it unchanged to the base constructor;
     * nothing else is set up here.
     */
    public Atualizacao304(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    /**
     * Builds the whole script before running anything, so no statement reaches the database until
     * the last table has been appended. The order of the tables does not matter, because each
     * statement touches one column of one table and none depends on another.
     */
    @Override
    public void processar() {
        // Each fragment starts with a space and each statement ends with "; ", which keeps words
        // and statements apart. For example, the first two appends join into " ALTER TABLE PESSOA
        // ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ", and the next table starts after that
        // separator.
        final StringBuilder sql = new StringBuilder();
        // Tables come in pairs of appends, one for IDUSUARIOATUALIZADOR and one for
        // DATAATUALIZACAO, so adding a table means adding both statements. If a listed table lacks
        // either column, the database rejects that statement.
        sql.append(" ALTER TABLE PESSOA");
        // Dropping NOT NULL only loosens a constraint: existing values are untouched and no row
        // can break it, so the statement works on tables that already hold data.
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE PESSOA");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE LOCALTRAMITACAO");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE LOCALTRAMITACAO");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE LOCALTRAMITACAOPESSOA");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE LOCALTRAMITACAOPESSOA");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE TIPOFLUXOPROCESSO");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE TIPOFLUXOPROCESSO");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE ETAPAPROCESSO");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE ETAPAPROCESSO");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE ETAPAPROCESSOLOCAL");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE ETAPAPROCESSOLOCAL");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE TIPOARQUIVO");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE TIPOARQUIVO");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE MODELODOC");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE MODELODOC");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE PROCESSOANEXO");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE PROCESSOANEXO");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE PROCESSOOCORRENCIA");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE PROCESSOOCORRENCIA");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE PROCESSOANEXOASSINATURA");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE PROCESSOANEXOASSINATURA");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        // PARAMETRO is one of the 32 tables. The later updates that add LOCALBACKUP,
        // DATAULTIMOBACKUP, DIABACKUP and PERMITESIGILOPARCIAL, or drop the SIGILO columns, leave
        // these two update columns as they are set here.
        sql.append(" ALTER TABLE PARAMETRO");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE PARAMETRO");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE LOCALREFSCP");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE LOCALREFSCP");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE PROCESSO");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE PROCESSO");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE CONFIGEMAIL");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE CONFIGEMAIL");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE FERIADO");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE FERIADO");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE GRUPOLOCALTRAMITACAO");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE GRUPOLOCALTRAMITACAO");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE GRUPOTIPOFLUXOPROCESSO");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE GRUPOTIPOFLUXOPROCESSO");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE MODELOFORMULARIO");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE MODELOFORMULARIO");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE ADICIONALTELAWEB");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE ADICIONALTELAWEB");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE AVISO");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE AVISO");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE AVISOUSUARIO");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE AVISOUSUARIO");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE BRASAO");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE BRASAO");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        // Atualizacao311 later inserts rows into MESAVIRTUALGAVETA and MESAVIRTUALPASTA that give
        // no IDUSUARIOATUALIZADOR or DATAATUALIZACAO, so those inserts rely on this step having
        // run.
        sql.append(" ALTER TABLE MESAVIRTUALGAVETA");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE MESAVIRTUALGAVETA");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE MESAVIRTUALPASTA");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE MESAVIRTUALPASTA");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE DOCUMENTO");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE DOCUMENTO");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE DOCUMENTOASSINATURA");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE DOCUMENTOASSINATURA");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE GRUPOASSINANTE");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE GRUPOASSINANTE");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE GRUPOASSINANTEPESSOA");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE GRUPOASSINANTEPESSOA");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE MOTIVOAPENSAMENTO");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE MOTIVOAPENSAMENTO");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        sql.append(" ALTER TABLE DOCUMENTOOBSERVACAO");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE DOCUMENTOOBSERVACAO");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        // TIPOPROCESSOEXTERNO is the last table in the list; a new table must be appended before
        // the call below so that it goes out in the same script.
        sql.append(" ALTER TABLE TIPOPROCESSOEXTERNO");
        sql.append(" ALTER COLUMN IDUSUARIOATUALIZADOR DROP NOT NULL; ");
        sql.append(" ALTER TABLE TIPOPROCESSOEXTERNO");
        sql.append(" ALTER COLUMN DATAATUALIZACAO DROP NOT NULL; ");
        // One call carries all 64 statements as a single semicolon-separated string. How they are
        // split, and whether a failure leaves earlier tables already changed, depends on the
        // executor.
        executor.executar(sql);
    }

}
