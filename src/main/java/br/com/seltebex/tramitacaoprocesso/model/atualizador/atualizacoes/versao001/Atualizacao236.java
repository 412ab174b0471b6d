/*
 * Adds an optional DESCRICAO text column of up to 250 characters to PROCESSOANEXO, with the text
 * from ddlUtil.getAddColumn() placed between ADD and the column name.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao236 extends AtualizacaoDeBancoBase {

  public Atualizacao236(Double versaoDaAtualizacao) {
    super(versaoDaAtualizacao);
  }

  @Override
  public void processar() {
    StringBuilder sql = new StringBuilder();

    sql.append(" ALTER TABLE PROCESSOANEXO ADD " + this.ddlUtil.getAddColumn() + " DESCRICAO VARCHAR(250) ");

    this.executor.executar(sql);
  }

}
