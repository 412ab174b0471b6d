package br.com.seltebex.tramitacaoprocesso.model.integracao.web;

import br.com.seltebex.dao.Conexao;

public class EntidadeDAO {

	private Conexao conexao;

	/**
	 * Expects a connection to database 2 (SCP).
	 */
	public EntidadeDAO(Conexao conexao) {
		this.conexao = conexao;
	}

	/**
	 * Null when no entity has this code.
	 */
	public EntidadeModel getEntidade(int codEntidade) {
		return conexao.buscar(EntidadeModel.class, codEntidade);
	}

}
