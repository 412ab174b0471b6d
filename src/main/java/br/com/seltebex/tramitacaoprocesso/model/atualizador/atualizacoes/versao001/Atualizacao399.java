/*
 * Creates the LOGSINCRONIZACAOEMAIL table, keyed by a UUID and tied to PESSOA through IDPESSOA.
 * Column types come from ddlUtil, so the same code fits whichever database ddlUtil reports. IF NOT
 * EXISTS lets the step run again without failing on an existing table.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao399 extends AtualizacaoDeBancoBase {

  public Atualizacao399(Double versaoDaAtualizacao) {
    super(versaoDaAtualizacao);
  }

  @Override
  public void processar() {
    StringBuilder sql = new StringBuilder();
    // Columns that end with notNull(true) get no explicit comma here. NECESSITOUATUALIZAR is
    // nullable, defaults to 'N' and appends its own separator. Reordering these appends changes
    // where the separators land in the generated DDL.
    sql.append(" CREATE TABLE IF NOT EXISTS LOGSINCRONIZACAOEMAIL (  ")
            .append("   IDLOGSINCRONIZACAOEMAIL ").append(ddlUtil.getUUID()).append(ddlUtil.notNull(true))
            .append("   IDPESSOA ").append(ddlUtil.getUUID()).append(ddlUtil.notNull(true))
            .append("   EMAILEPROCESSOS ").append(ddlUtil.getVarchar(250)).append(", ")
            .append("   EMAILSCP ").append(ddlUtil.getVarchar(250)).append(", ")
            .append("   NECESSITOUATUALIZAR ").append(ddlUtil.getSimNao()).append(ddlUtil.notNull(false)).append(" DEFAULT 'N', ")
            .append("   DATAATUALIZACAO ").append(ddlUtil.getDateTime()).append(ddlUtil.notNull(true))
            .append("   CONSTRAINT PK_LOGSINCRONIZACAOEMAIL PRIMARY KEY (IDLOGSINCRONIZACAOEMAIL), ")
            .append("   CONSTRAINT FK_LOGSINCRONIZACAOEMAIL_PESSOA FOREIGN KEY (IDPESSOA) REFERENCES PESSOA(IDPESSOA), ")
            .append("   CONSTRAINT AK_LOGSINCRONIZACAOEMAIL_01 UNIQUE (IDLOGSINCRONIZACAOEMAIL, IDPESSOA) ")
            .append(" ) ");
    // The whole CREATE TABLE is built first and sent in a single executor call.
    executor.executar(sql);
  }
}
