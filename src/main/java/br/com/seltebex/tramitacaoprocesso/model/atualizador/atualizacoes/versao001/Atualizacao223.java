/*
 * Sets confirmarativacaoversao to 'S' on every tipofluxoprocesso row still at 'N', except rows at
 * the highest versao for their codigo, which keep 'N'.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao223 extends AtualizacaoDeBancoBase {

	public Atualizacao223(Double versaoDaAtualizacao) {
		super(versaoDaAtualizacao);
	}

	@Override
	public void processar() {
		StringBuilder sql = new StringBuilder();

		sql.append(" UPDATE tipofluxoprocesso SET confirmarativacaoversao = 'S'        ");
		sql.append(" WHERE idtipofluxoprocesso NOT IN (                                ");
		sql.append(" 	select idtipofluxoprocesso                                     ");
		sql.append(" 	  from tipofluxoprocesso tp                                    ");
		sql.append(" 	inner join (                                                   ");
		// The derived table finds max_versao for each codigo. Joined back, it picks the
		// latest-version rows, and the inner WHERE keeps those still at 'N' as the set to exclude.
		sql.append(" 		select codigo, max(versao) as max_versao                   ");
		sql.append(" 	  	  from tipofluxoprocesso                                   ");
		sql.append(" 	  	group by codigo                                            ");
		sql.append(" 	) tp2 on tp.codigo = tp2.codigo and tp.versao = tp2.max_versao ");
		sql.append(" 	where confirmarativacaoversao = 'N'                            ");
		sql.append(" )                                                                 ");
		// For example, a codigo 7 with versions 1, 2 and 3 all at 'N' ends with versions 1 and 2
		// at 'S' and version 3 at 'N'. Rows already at 'S' are never touched.
		sql.append(" AND confirmarativacaoversao = 'N'                                 ");

		executor.executar(sql);
	}
}
