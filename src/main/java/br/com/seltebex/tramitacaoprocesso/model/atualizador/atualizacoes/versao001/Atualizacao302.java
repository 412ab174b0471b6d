/*
 * Adds two nullable columns to each of 31 tables: IDUSUARIOEXCLUIDOR, typed by ddlUtil.getUUID(),
 * and DATAEXCLUSAO as TIMESTAMP. Each table gets two ALTER TABLE statements, one per column, and
 * all 62 are appended to one StringBuilder that the inherited executor runs in a single call.
 * Neither column has NOT NULL or a default, so every existing row starts with null in both, and
 * the statements apply to non-empty tables.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao302 extends AtualizacaoDeBancoBase {

    public Atualizacao302(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        // Each statement is split across two appends. The table fragment ends in a space with no
        // terminator, and the ADD COLUMN fragment closes the statement with ';'. The two halves
        // must stay adjacent, since moving or dropping one merges two statements into invalid SQL.
        sql.append(" ALTER TABLE PESSOA "); /*Pessoa*/
        // Unlike the user id columns of DOCUMENTOOBSERVACAO in Atualizacao295, this column has no
        // NOT NULL. A mandatory column without a default would make this ALTER fail on any table
        // that already has rows.
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE PESSOA ");
        // Each column gets its own ALTER TABLE, so the script holds two statements per table
        // rather than one statement with two ADD clauses.
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        sql.append(" ALTER TABLE LOCALTRAMITACAO "); /*LocalTramitacao*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE LOCALTRAMITACAO ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        sql.append(" ALTER TABLE LOCALTRAMITACAOPESSOA "); /*LocalTramitacaoPessoa*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE LOCALTRAMITACAOPESSOA ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        // TIPOFLUXOPROCESSO is the table whose INSTRUCAO column Atualizacao299 converts to TEXT.
        // These statements only add columns and leave INSTRUCAO untouched.
        sql.append(" ALTER TABLE TIPOFLUXOPROCESSO "); /*TipoFluxoProcesso*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE TIPOFLUXOPROCESSO ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        // ETAPAPROCESSO is the same table as the lower-case etapaprocesso of Atualizacao296 and
        // 297. Unquoted SQL identifiers are case-insensitive, so both names refer to one table.
        sql.append(" ALTER TABLE ETAPAPROCESSO "); /*EtapaProcesso*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE ETAPAPROCESSO ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        sql.append(" ALTER TABLE ETAPAPROCESSOLOCAL "); /*EtapaProcessoLocal*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE ETAPAPROCESSOLOCAL ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        sql.append(" ALTER TABLE TIPOARQUIVO "); /*TipoArquivo*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE TIPOARQUIVO ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        sql.append(" ALTER TABLE MODELODOC "); /*ModeloDoc*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE MODELODOC ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        sql.append(" ALTER TABLE PROCESSOANEXO "); /*ProcessoAnexo*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE PROCESSOANEXO ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        sql.append(" ALTER TABLE PROCESSOOCORRENCIA "); /*ProcessoOcorrencia*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE PROCESSOOCORRENCIA ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        sql.append(" ALTER TABLE PROCESSOANEXOASSINATURA "); /*ProcessoAnexoAssinatura*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE PROCESSOANEXOASSINATURA ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        sql.append(" ALTER TABLE PARAMETRO "); /*Parametro*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE PARAMETRO ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        sql.append(" ALTER TABLE LOCALREFSCP "); /*LocalRefScp*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE LOCALREFSCP ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        // Table order in this script does not affect the result, because each ALTER only adds
        // nullable columns and none refers to another table.
        sql.append(" ALTER TABLE PROCESSO "); /*Processo*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE PROCESSO ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        sql.append(" ALTER TABLE CONFIGEMAIL "); /*ConfigurarEmails*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE CONFIGEMAIL ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        sql.append(" ALTER TABLE FERIADO "); /*Feriado*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE FERIADO ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        sql.append(" ALTER TABLE GRUPOLOCALTRAMITACAO "); /*GrupoLocalTramitacao*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE GRUPOLOCALTRAMITACAO ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        sql.append(" ALTER TABLE GRUPOTIPOFLUXOPROCESSO "); /*GrupoTipoFluxoProcesso*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE GRUPOTIPOFLUXOPROCESSO ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        sql.append(" ALTER TABLE MODELOFORMULARIO "); /*ModeloFormulario*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE MODELOFORMULARIO ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        sql.append(" ALTER TABLE ADICIONALTELAWEB "); /*AdicionalTelaWeb*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE ADICIONALTELAWEB ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        sql.append(" ALTER TABLE AVISO "); /*Aviso*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE AVISO ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        // AVISOUSUARIO receives its columns independently of AVISO. Nothing here copies or derives
        // values, so every new cell stays null until the application writes it.
        sql.append(" ALTER TABLE AVISOUSUARIO "); /*AvisoUsuario*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE AVISOUSUARIO ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        sql.append(" ALTER TABLE BRASAO "); /*Brasao*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE BRASAO ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        // MESAVIRTUALGAVETA and MESAVIRTUALPASTA already have the COR columns added in
        // Atualizacao300 and 301, and the new columns sit beside them.
        sql.append(" ALTER TABLE MESAVIRTUALGAVETA "); /*MesaVirtualGaveta*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE MESAVIRTUALGAVETA ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        sql.append(" ALTER TABLE MESAVIRTUALPASTA "); /*MesaVirtualPasta*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE MESAVIRTUALPASTA ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        // DOCUMENTO's NOMEARQUIVOLOCAL column was renamed in Atualizacao298. Only the two new
        // columns are added here, so the rename does not affect this statement.
        sql.append(" ALTER TABLE DOCUMENTO "); /*Documento*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE DOCUMENTO ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        sql.append(" ALTER TABLE DOCUMENTOASSINATURA "); /*DocumentoAssinatura*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE DOCUMENTOASSINATURA ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        sql.append(" ALTER TABLE GRUPOASSINANTE "); /*GrupoAssinante*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE GRUPOASSINANTE ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        // GRUPOASSINANTE and GRUPOASSINANTEPESSOA each get their own pair of columns; these
        // statements neither share nor link columns between tables.
        sql.append(" ALTER TABLE GRUPOASSINANTEPESSOA "); /*GrupoAssinantePessoa*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE GRUPOASSINANTEPESSOA ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        sql.append(" ALTER TABLE MOTIVOAPENSAMENTO "); /*MotivoApensamento*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE MOTIVOAPENSAMENTO ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        // DOCUMENTOOBSERVACAO exists only after Atualizacao295 creates it, so this update must run
        // after 295. On a database without that table, this ALTER raises an error.
        sql.append(" ALTER TABLE DOCUMENTOOBSERVACAO "); /*DocumentoObservacao*/
        sql.append(" ADD COLUMN IDUSUARIOEXCLUIDOR " + ddlUtil.getUUID() + "; ");
        sql.append(" ALTER TABLE DOCUMENTOOBSERVACAO ");
        sql.append(" ADD COLUMN DATAEXCLUSAO TIMESTAMP; ");

        // All statements go to the executor in one call. ADD COLUMN is used without IF NOT EXISTS,
        // so running this update again on a database that already has these columns makes the
        // first ALTER fail.
        executor.executar(sql);
    }

}
