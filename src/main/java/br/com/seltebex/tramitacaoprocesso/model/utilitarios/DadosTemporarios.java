/*
 * Builds an Oracle WITH clause that exposes integer ids as rows of t_ids_temporarios, and binds
 * those ids on a copy of a query.
 */
package br.com.seltebex.tramitacaoprocesso.model.utilitarios;

import br.com.seltebex.dao.ConsultaComParametros;

import java.util.List;
import java.util.stream.Collectors;

public class DadosTemporarios {

	public static final String NOME_TABELA_TEMPORARIA = "t_ids_temporarios";

	public String criaQueryTabelaComIdsTemporariosOracle(List<Integer> ids) {
		StringBuilder consulta = new StringBuilder();
		consulta.append(" WITH ");
		consulta.append(NOME_TABELA_TEMPORARIA);
		consulta.append(" AS ( ");
		// Ids 5 and 7 give SELECT :id5 AS id FROM DUAL UNION ALL SELECT :id7 AS id FROM DUAL, so
		// placeholder names follow the id values.
		consulta.append(ids.stream().map(id -> " SELECT :id" + id + " AS id FROM DUAL")
				.collect(Collectors.joining(" UNION ALL ")));
		consulta.append(" ) ");
		return consulta.toString();
	}

	/**
	 * Pass the same ids used for the clause so every :idN placeholder gets a value.
	 */
	public ConsultaComParametros adicionaIdsComoParametros(ConsultaComParametros consulta, List<Integer> ids) {
		ConsultaComParametros result = new ConsultaComParametros();
		result.setConsulta(consulta.getConsulta());
		result.getParametros().putAll(consulta.getParametros());

		ids.forEach(id -> {
			result.adicionarParametro("id" + id, id);
		});

		return result;
	}

}
