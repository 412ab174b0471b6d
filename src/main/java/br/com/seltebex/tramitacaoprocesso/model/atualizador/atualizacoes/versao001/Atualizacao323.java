/*
 * Removes from processo the 21 requester columns whose values Atualizacao321 copied into
 * processorequerente. Each column gets its own ALTER TABLE statement, and all of them go in a
 * single executor call.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao323 extends AtualizacaoDeBancoBase {

    public Atualizacao323(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        // Must run after Atualizacao321, whose INSERT ... SELECT reads each of these columns. The
        // dropped set matches the requester fields in that SELECT one for one, from
        // sigilorequerente to horassolicitadasrequerente. Without IF EXISTS, any column already
        // gone makes the statement fail.
        sql.append(" ALTER TABLE processo DROP COLUMN sigilorequerente; ");
        sql.append(" ALTER TABLE processo DROP COLUMN tipopessoarequerente; ");
        // No space follows this semicolon, but the next fragment starts with one, so the
        // statements stay separate; keep a leading space on any fragment added.
        sql.append(" ALTER TABLE processo DROP COLUMN cpfcnpjrequerente;");
        sql.append(" ALTER TABLE processo DROP COLUMN nomerequerente; ");
        sql.append(" ALTER TABLE processo DROP COLUMN nomefantasia; ");
        sql.append(" ALTER TABLE processo DROP COLUMN ceprequerente; ");
        sql.append(" ALTER TABLE processo DROP COLUMN enderecorequerente; ");
        sql.append(" ALTER TABLE processo DROP COLUMN numerorequerente; ");
        sql.append(" ALTER TABLE processo DROP COLUMN complementorequerente;");
        sql.append(" ALTER TABLE processo DROP COLUMN bairrorequerente; ");
        sql.append(" ALTER TABLE processo DROP COLUMN ufrequerente; ");
        sql.append(" ALTER TABLE processo DROP COLUMN cidaderequerente; ");
        sql.append(" ALTER TABLE processo DROP COLUMN rgrequerente; ");
        sql.append(" ALTER TABLE processo DROP COLUMN datanascimentorequerente; ");
        sql.append(" ALTER TABLE processo DROP COLUMN telefonerequerente; ");
        sql.append(" ALTER TABLE processo DROP COLUMN celularrequerente; ");
        sql.append(" ALTER TABLE processo DROP COLUMN emailrequerente; ");
        sql.append(" ALTER TABLE processo DROP COLUMN siterequerente; ");
        sql.append(" ALTER TABLE processo DROP COLUMN inscricaoestadualrequerente; ");
        sql.append(" ALTER TABLE processo DROP COLUMN inscricaomunicipalrequerente; ");
        // Dropping a column here that the copy in Atualizacao321 does not read would discard its
        // data.
        sql.append(" ALTER TABLE processo DROP COLUMN horassolicitadasrequerente; ");

        executor.executar(sql);
    }

}
