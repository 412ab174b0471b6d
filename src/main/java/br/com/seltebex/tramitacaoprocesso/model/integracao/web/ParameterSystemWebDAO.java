package br.com.seltebex.tramitacaoprocesso.model.integracao.web;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;

/**
 * Reads the web-integration parameters of WEB_PARAMETRO (database 2).
 */
public class ParameterSystemWebDAO {

	private Conexao conexao;

	public ParameterSystemWebDAO(Conexao conexao) {
		this.conexao = conexao;
	}

	/**
	 * The VALOR of the parameter with the type's name; null when it is not there.
	 */
	public String getParameterString(ParametroIntegracaoWebType parametro) {
		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar("SELECT parametro.valor ");
		consulta.concatenar("FROM WebParametroModel parametro ");
		consulta.concatenar("WHERE parametro.nome = :nome ");
		consulta.adicionarParametro("nome", parametro.getName());

		return conexao.buscarResultadoUnico(consulta);
	}

}
