/*
 * Writes ArquivoTempModel rows through the injected Conexao, and reads or deletes all of them at
 * once with HQL built in ConsultaComParametros; neither query filters rows.
 */
package br.com.seltebex.tramitacaoprocesso.model.arquivo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;

import java.util.List;

public class ArquivoTempDAO {
	private Conexao conexao;

	public ArquivoTempDAO(Conexao conexao) {
		this.conexao = conexao;
	}

	public void gravar(ArquivoTempModel model) {
		conexao.inserirSemLogAtualizacao(model);
	}

	/**
	 * Returns the full ArquivoTempModel entities, not path strings, for every row in the table.
	 */
	public List<ArquivoTempModel> getPaths() {
		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar("SELECT arquivo FROM ");
		consulta.concatenar("ArquivoTempModel arquivo ");

		return conexao.buscar(consulta);
	}

	public void excluirTudo() {
		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar("DELETE FROM ");
		consulta.concatenar("ArquivoTempModel arquivo ");

		conexao.executarHql(consulta);
	}
}
