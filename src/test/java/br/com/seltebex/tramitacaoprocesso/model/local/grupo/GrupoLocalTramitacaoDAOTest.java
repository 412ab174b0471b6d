/*
 * Runs GrupoLocalTramitacaoDAO against database 1, brought up to date first, as a fixed logged-in
 * user, over three Conexao sessions opened in turn. The first session inserts three groups for a
 * fresh random client, renames group 1 and logically excludes it. The second reloads group 1 to
 * check its audit fields and the LOG rows written for those actions, then reverts the exclusion.
 * The third checks the reversal and pages the three groups two at a time. Each write runs in its
 * own begin/commit on the connection.
 */
package br.com.seltebex.tramitacaoprocesso.model.local.grupo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.model.atualizador.TramitacaoProcessoAtualizador;
import br.com.seltebex.tramitacaoprocesso.model.comum.log.TramitacaoProcessoLogCampoModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.log.TramitacaoProcessoLogModel;
import br.com.seltebex.utils.dao.interfaces.TipoDeLog;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The DAO of the local groups on database 1, through the Conexao that replaces the maker's one:
 * the audit fields and LOG rows of an insert and an update, a logical exclusion and its reversal,
 * and the bounds of a 1-based page.
 */
class GrupoLocalTramitacaoDAOTest {

	/**
	 * Random per test instance, so audit fields and LOG rows can be tied to this run's user.
	 */
	private final UUID idUsuario = UUID.randomUUID();

	/**
	 * The user given to every Conexao; its id is expected in the creator, updater and excluder
	 * fields and in each LOG row.
	 */
	private final UsuarioLogado usuario = new UsuarioLogado() {
		@Override
		public UUID getIdUsuario() {
			return idUsuario;
		}

		@Override
		public String getCpf() {
			return "00000000191";
		}
	};

	@BeforeAll
	static void atualizarBanco() {
		new TramitacaoProcessoAtualizador().atualizar();
	}

	@Test
	void gravaComLogExcluiLogicamenteReverteEPagina() {
		// A fresh client id keeps this run's groups apart from rows earlier runs left behind,
		// because nothing is deleted at the end.
		UUID idCliente = UUID.randomUUID();
		UUID idGrupo;
		// Each phase opens a new connection, so later reads come from the database rather than
		// from what an earlier session still holds.
		try (Conexao conexao = new Conexao(usuario)) {
			GrupoLocalTramitacaoDAO dao = new GrupoLocalTramitacaoDAO(conexao);
			for (int codigo = 1; codigo <= 3; codigo++) {
				GrupoLocalTramitacaoModel grupo = new GrupoLocalTramitacaoModel();
				grupo.setIdCliente(idCliente);
				grupo.setCodigo(codigo);
				grupo.setNome("Grupo " + codigo);
				conexao.beginTransaction();
				dao.gravar(grupo);
				conexao.commitTransaction();
			}
			// Group 1 is found again by its code among the client's groups to get its generated
			// id.
			GrupoLocalTramitacaoModel primeiro = dao.listarGrupoLocalTramitacaoPorIdCliente(idCliente).stream()
					.filter(g -> g.getCodigo() == 1).findFirst().orElseThrow();
			idGrupo = primeiro.getIdGrupoLocalTramitacao();
			// On insert, both creator and updater must be the logged-in user.
			assertEquals(idUsuario, primeiro.getIdUsuarioCriador());
			assertEquals(idUsuario, primeiro.getIdUsuarioAtualizador());
			assertNotNull(primeiro.getDataCriacao());

			// The rename is saved as an update and must produce the second LOG row with a field
			// entry for nome.
			primeiro.setNome("Grupo renomeado");
			conexao.beginTransaction();
			dao.gravar(primeiro);
			conexao.commitTransaction();

			// Logical exclusion keeps the row, so the next session can still load it by id.
			conexao.beginTransaction();
			dao.excluirLogicamente(primeiro);
			conexao.commitTransaction();
		}

		try (Conexao conexao = new Conexao(usuario)) {
			GrupoLocalTramitacaoDAO dao = new GrupoLocalTramitacaoDAO(conexao);
			GrupoLocalTramitacaoModel excluido = dao.buscarGrupoLocalTramitacaoPorIdGrupo(idGrupo);
			assertEquals("Grupo renomeado", excluido.getNome());
			assertEquals(idUsuario, excluido.getIdUsuarioExcluidor());
			assertNotNull(excluido.getDataExclusao());
			// Update time must not be earlier than creation time; equal times pass.
			assertTrue(!excluido.getDataAtualizacao().before(excluido.getDataCriacao()));

			// LOG rows of this group, matched by table name and by the key as text, ordered by
			// time with the action breaking ties.
			List<TramitacaoProcessoLogModel> logs = conexao.buscar(new ConsultaComParametros()
					.concatenar("SELECT l FROM TramitacaoProcessoLogModel l WHERE l.valorChavePrimaria = :chave ")
					.concatenar("AND l.nomeTabela = 'GRUPOLOCALTRAMITACAO' ORDER BY l.data, l.acao ")
					.adicionarParametro("chave", idGrupo.toString()));
			// Insert, rename and exclusion give three rows, with the logical exclusion recorded as
			// an update.
			assertEquals(List.of(TipoDeLog.INSERCAO, TipoDeLog.ATUALIZACAO, TipoDeLog.ATUALIZACAO),
					logs.stream().map(TramitacaoProcessoLogModel::getAcao).toList());
			logs.forEach(l -> assertEquals(idUsuario, l.getIdUsuario()));
			// logs.get(1) is the rename, and its field row for nome holds the old and the new
			// name.
			TramitacaoProcessoLogCampoModel nome = conexao.buscarResultadoUnico(new ConsultaComParametros()
					.concatenar("SELECT c FROM TramitacaoProcessoLogCampoModel c WHERE c.log = :log AND c.nomeCampo = 'nome' ")
					.adicionarParametro("log", logs.get(1)));
			// The old value is the name set at insert for code 1.
			assertEquals("Grupo 1", nome.getValorAnterior());
			assertEquals("Grupo renomeado", nome.getValorNovo());

			// The reversal is committed here and checked from a third session.
			conexao.beginTransaction();
			dao.reverterExclusaoLogica(excluido);
			conexao.commitTransaction();
		}

		try (Conexao conexao = new Conexao(usuario)) {
			GrupoLocalTramitacaoDAO dao = new GrupoLocalTramitacaoDAO(conexao);
			GrupoLocalTramitacaoModel revertido = dao.buscarGrupoLocalTramitacaoPorIdGrupo(idGrupo);
			// Reversal clears both the excluder and the exclusion time.
			assertNull(revertido.getIdUsuarioExcluidor());
			assertNull(revertido.getDataExclusao());

			// Ordering by code makes the content of each page predictable.
			String ordem = " ORDER BY grupoLocal.codigo ";
			Pagina<GrupoLocalTramitacaoModel> pagina1 = dao
					.listarGrupoLocalTramitacaoPaginadoPorIdClienteEPaginaERegistroPorPagina(idCliente, 1, 2, ordem, null);
			Pagina<GrupoLocalTramitacaoModel> pagina2 = dao
					.listarGrupoLocalTramitacaoPaginadoPorIdClienteEPaginaERegistroPorPagina(idCliente, 2, 2, ordem, null);
			// The total counts all three groups of the client, not only those on the page.
			assertEquals(3, pagina1.getQuantidadeTotal());
			assertEquals(List.of(1, 2), pagina1.getRegistros().stream().map(GrupoLocalTramitacaoModel::getCodigo).toList());
			assertEquals(List.of(3), pagina2.getRegistros().stream().map(GrupoLocalTramitacaoModel::getCodigo).toList());
		}
	}
}
