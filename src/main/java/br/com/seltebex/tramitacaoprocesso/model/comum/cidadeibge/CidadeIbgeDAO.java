/*
 * Queries the IBGE city table through the Conexao given at construction. It finds cities by state,
 * by IBGE code, or by state plus name, and can turn the cities of a state into select options of
 * code and name.
 */
package br.com.seltebex.tramitacaoprocesso.model.comum.cidadeibge;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.model.comum.EstadoBrasil;
import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.List;
import java.util.stream.Collectors;

public class CidadeIbgeDAO {

	private Conexao conexao;

	public CidadeIbgeDAO(Conexao conexao) {
		this.conexao = conexao;
	}

	public List<CidadeIbgeModel> listarTodasCidades() {
		return conexao.listar(CidadeIbgeModel.class);
	}
	
	/**
	 * Filters only by state, whatever the name suggests. A null uf leaves out the WHERE clause and
	 * returns every city. Each option's label comes from getNomeMunicipio, so it is already in
	 * title case.
	 */
	public List<OpcaoParaSelect> buscarCidadesPorEstadoENomeCidade(EstadoBrasil uf) {
		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT cidade ");
		consulta.concatenar(" FROM CidadeIbgeModel cidade ");

		if (uf != null) {
			consulta.concatenar(" WHERE cidade.uf = :uf ");
			consulta.adicionarParametro("uf", uf);
		}

		List<CidadeIbgeModel> lista = conexao.buscar(consulta);
		
		return lista.stream().map(cidade -> new OpcaoParaSelect(Integer.valueOf(cidade.getCodigoIbge()), cidade.getNomeMunicipio()))
				.collect(Collectors.toList());
	}
	
	public CidadeIbgeModel buscarCidadesPorCodigoIbge(Integer codigoIbge) {
		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT cidade ");
		consulta.concatenar(" FROM CidadeIbgeModel cidade ");

		consulta.concatenar(" WHERE cidade.codigoIbge = :codigoIbge ");
		consulta.adicionarParametro("codigoIbge", codigoIbge);

		return conexao.buscarResultadoUnico(consulta);
	}

	/**
	 * Compares the name case-insensitively but otherwise exactly, and takes the first row through
	 * buscarPrimeiroResultado.
	 */
	public CidadeIbgeModel buscarCidadesPorEstadoENomeCidade(EstadoBrasil uf, String nomeCidade) {
		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT cidade ");
		consulta.concatenar(" FROM CidadeIbgeModel cidade ");

		consulta.concatenar(" WHERE cidade.uf = :uf ");
		consulta.adicionarParametro("uf", uf);

		consulta.concatenar(" AND UPPER(cidade.nomeMunicipio) = UPPER( :nomeMunicipio ) ");
		consulta.adicionarParametro("nomeMunicipio", nomeCidade);

		return conexao.buscarPrimeiroResultado(consulta);
	}

	public CidadeIbgeModel buscarCidadesPorEstadoENomeCidadeComFiltro(EstadoBrasil uf, String nomeCidade) {
		ConsultaComParametros consulta = new ConsultaComParametros();

		// caracteres ilegíveis no nome viram curinga da busca
		nomeCidade = nomeCidade.replace('\ufffd', '%');
		nomeCidade = "%" + nomeCidade + "%";
		
		consulta.concatenar(" SELECT cidade ");
		consulta.concatenar(" FROM CidadeIbgeModel cidade ");

		consulta.concatenar(" WHERE cidade.uf = :uf ");
		consulta.adicionarParametro("uf", uf);

		consulta.concatenar(" AND UPPER(cidade.nomeMunicipio) like UPPER( :nomeMunicipio )");
		consulta.adicionarParametro("nomeMunicipio", nomeCidade);

		return conexao.buscarPrimeiroResultado(consulta);
	}

}
