/*
 * Creates PROCESSOOCORRENCIAPRAZO, which allows at most one row per pair of IDPROCESSOOCORRENCIA
 * and IDPROCESSOREQUERENTE. Each row has an optional DATALIMITETRAMITACAO date and a
 * TRAMITADOPORPRAZOVENCIDO column defaulting to 'N'.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao395 extends AtualizacaoDeBancoBase {

	public Atualizacao395(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}	

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder()
		.append(" CREATE TABLE PROCESSOOCORRENCIAPRAZO ( ")
		.append("   IDPROCESSOOCORRENCIA ").append(ddlUtil.getUUID()).append(" NOT NULL, ")
		.append("   IDPROCESSOREQUERENTE ").append(ddlUtil.getUUID()).append(" NOT NULL, ")
		.append("   DATALIMITETRAMITACAO ").append(ddlUtil.getDate()).append(",")
		.append("   TRAMITADOPORPRAZOVENCIDO ").append(ddlUtil.getSimNao()).append(" NOT NULL DEFAULT 'N' , ")
		.append("     CONSTRAINT PK_PROCOCOPRAZO PRIMARY KEY (IDPROCESSOOCORRENCIA, IDPROCESSOREQUERENTE), ")
		.append("     CONSTRAINT FK_PROCOCOPRA_PROCOCO FOREIGN KEY (IDPROCESSOOCORRENCIA)  ")
		.append("     REFERENCES PROCESSOOCORRENCIA(IDPROCESSOOCORRENCIA), ")
		.append("     CONSTRAINT FK_PROCOCOPRA_PROCREQ FOREIGN KEY (IDPROCESSOREQUERENTE) ")
		.append("     REFERENCES PROCESSOREQUERENTE(IDPROCESSOREQUERENTE), ")
		.append("     CONSTRAINT AK_PROCOCOPRAZO_01 UNIQUE (IDPROCESSOOCORRENCIA, IDPROCESSOREQUERENTE) ")
		.append(") ");
		executor.executar(sql);
	}

}
