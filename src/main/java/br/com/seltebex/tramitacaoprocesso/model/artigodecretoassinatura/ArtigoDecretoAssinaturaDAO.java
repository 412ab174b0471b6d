package br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;

import java.util.List;
import java.util.UUID;

public class ArtigoDecretoAssinaturaDAO {
	private Conexao conexao;

	public ArtigoDecretoAssinaturaDAO(Conexao conexao) {
		this.conexao = conexao;
	}

	/**
	 * Busca um artigo de decreto de assinatura pelo seu ID
	 * 
	 * @param idArtigoDecretoAssinatura ID do artigo que será buscado
	 *
	 * @return Objeto do artigo encontrado
	 */
	public ArtigoDecretoAssinaturaModel buscarArtigoDecretoAssinaturaPorId(
			UUID idArtigoDecretoAssinatura) {
		return conexao.buscar(ArtigoDecretoAssinaturaModel.class,
				idArtigoDecretoAssinatura);
	}

	/**
	 * Função genérica para Inserir/Atualizar um Artigo de Decreto Assinatura sem
	 * precisar verificar se já tenha sido inserido anteriormente.
	 * 
	 * @param model Artigo de decreto de assinatura a ser gravado
	 * @return Artigo de decreto de assinatura gravado
	 */
	public ArtigoDecretoAssinaturaModel gravar(
			ArtigoDecretoAssinaturaModel model) {
		// A null id means the row was never saved, because the id is generated on insert. A model
		// whose id was set by hand is sent to atualizar instead.
		if (model.getIdArtigoDecretoAssinatura() == null) {
			return conexao.inserirSemLogAtualizacao(model);
		} else {
			return conexao.atualizar(model);
		}
	}

	/**
	 * Exclui um artigo de decreto de assinatura do banco de dados.
	 *
	 * @param artigoDecretoAssinatura Artigo de decreto de assinatura a ser excluído
	 */
	public void excluir(ArtigoDecretoAssinaturaModel artigoDecretoAssinatura) {
		conexao.excluir(artigoDecretoAssinatura);
	}

	/**
	 * Realiza a exclusão lógica de um artigo de decreto de assinatura.
	 *
	 * @param artigoDecretoAssinatura Objeto do artigo de decreto de assinatura que
	 *                                será excluído.
	 */
	public void excluirLogicamente(
			ArtigoDecretoAssinaturaModel artigoDecretoAssinatura) {
		conexao.excluirLogicamente(artigoDecretoAssinatura);
	}

	/**
	 * Reverte a exclusão lógica do artigo de decreto de assinatura.
	 *
	 * @param artigoDecretoAssinatura Objeto do artigo de decreto de assinatura cuja
	 *                                exclusão lógica será revertida.
	 */
	public void reverterExclusaoLogica(
			ArtigoDecretoAssinaturaModel artigoDecretoAssinatura) {
		conexao.reverterExclusaoLogica(artigoDecretoAssinatura);
	}

	/**
	 * Realiza a listagem de todos os artigo de decreto de assinatura existentes no
	 * banco de dados e que estejam ligadas a um id cliente.
	 *
	 * @param idCliente ID do cliente associado ao artigo de decreto de assinatura
	 * @return Lista de artigos de decreto de assinatura vinculadas ao cliente
	 */
	public List<ArtigoDecretoAssinaturaModel> listarArtigoDecretoAssinaturaPorIdCliente(
			UUID idCliente) {
		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar("SELECT artigo ");
		consulta.concatenar("  FROM ArtigoDecretoAssinaturaModel artigo ");
		// The query filters only on idCliente, not on vigente or dataExclusao. Both current and
		// non-current articles come back.
		consulta.concatenar(" WHERE artigo.idCliente = :idCliente ");

		consulta.adicionarParametro("idCliente", idCliente);

		return conexao.buscar(consulta);
	}

	/**
	 * Busca o artigo do decreto de assinatura vigente para um cliente específico.
	 *
	 * Esta função realiza uma consulta no banco de dados para encontrar o artigo do
	 * decreto de assinatura vigente para um cliente específico, identificado pelo
	 * seu ID.
	 *
	 * @param idCliente O ID do cliente cujo artigo do decreto de assinatura vigente
	 *                  será buscado.
	 * @return Um objeto representando o artigo do decreto de assinatura vigente
	 *         para o cliente especificado, ou null se não houver nenhum.
	 */
	public ArtigoDecretoAssinaturaModel buscarArtigoDecretoAssinaturaVigente(
			UUID idCliente) {
		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar("SELECT artigo ");
		consulta.concatenar("  FROM ArtigoDecretoAssinaturaModel artigo ");
		consulta.concatenar(" WHERE artigo.idCliente = :idCliente ");
		// The result is read as a single entity, so each client is expected to have at most one
		// vigente row. Whoever writes these rows must keep that true.
		consulta.concatenar("   AND artigo.vigente = true ");

		consulta.adicionarParametro("idCliente", idCliente);

		// Returns null when the client has no vigente article.
		return conexao.buscarResultadoUnico(consulta);
	}
}
