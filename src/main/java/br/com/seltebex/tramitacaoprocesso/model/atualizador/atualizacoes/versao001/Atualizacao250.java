/*
 * Builds a single CREATE TABLE statement for GRUPOLOCALTRAMITACAO and hands it to the inherited
 * executor. All four id columns take their type from ddlUtil.getUUID(), and the table carries the
 * same creator, updater and timestamp columns as FERIADO.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Classe que representa o script de atualizacao referente criacao da tabela
 * de grupo de locais de tramitacao
 */
public class Atualizacao250 extends AtualizacaoDeBancoBase {

  public Atualizacao250(Double versaoDaAtualizacao) {
    super(versaoDaAtualizacao);
  }

  @Override
  public void processar() {
      StringBuilder sqlStringBuilder = new StringBuilder();

      sqlStringBuilder.append(" CREATE TABLE GRUPOLOCALTRAMITACAO( ");
      sqlStringBuilder.append("	IDGRUPOLOCALTRAMITACAO" + this.ddlUtil.getUUID() + " NOT NULL, ");
      sqlStringBuilder.append("	IDCLIENTE" + this.ddlUtil.getUUID() + " NOT NULL, ");
      sqlStringBuilder.append("	CODIGO INTEGER NOT NULL, ");
      sqlStringBuilder.append("	NOME VARCHAR(250) NOT NULL, ");


      sqlStringBuilder.append("	IDUSUARIOCRIADOR" + this.ddlUtil.getUUID() + "NOT NULL, ");
      sqlStringBuilder.append("	DATACRIACAO TIMESTAMP NOT NULL, ");
      sqlStringBuilder.append("	IDUSUARIOATUALIZADOR" + this.ddlUtil.getUUID() + "NOT NULL, ");
      sqlStringBuilder.append("	DATAATUALIZACAO TIMESTAMP NOT NULL, ");

      sqlStringBuilder.append("	CONSTRAINT PK_GRUPOLOCALTRAMITACAO PRIMARY KEY (IDGRUPOLOCALTRAMITACAO), ");
      // CODIGO is unique within one IDCLIENTE, not across the table. Two rows may both have CODIGO
      // 1 if their clients differ, but the same client cannot repeat it. Unlike in FERIADO,
      // IDCLIENTE is NOT NULL, so every row falls under this rule.
      sqlStringBuilder.append("	CONSTRAINT AK_GRUPOLOCALTRAMITACAO_01 UNIQUE (IDCLIENTE, CODIGO) ");

      sqlStringBuilder.append(" ); ");

      this.executor.executar(sqlStringBuilder);

  }
}
