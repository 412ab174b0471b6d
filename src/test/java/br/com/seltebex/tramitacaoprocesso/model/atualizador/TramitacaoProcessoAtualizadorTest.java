/*
 * Creates a throwaway PostgreSQL database on the same server as the configured one and gives it
 * the uuid-ossp extension and the version tables from /db/versao.sql. It points the program at
 * that database through a temporary properties file named by the tramitacaoprocesso.config system
 * property. It then lists the pending updates, runs TramitacaoProcessoAtualizador, and checks the
 * stored version and history count against that list. A second run must apply nothing. The finally
 * block restores the system property, deletes the file and drops the database.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.listar.ListadorDeAtualizacoesDeBanco;
import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.listar.ListagemDasAtualizacoes;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Brings a new, empty database (with only the version tables of the setup) to the last version,
 * then runs the updater again.
 */
class TramitacaoProcessoAtualizadorTest {

	@Test
	void atualizaUmBancoVazioAteAUltimaVersaoEUmaSegundaVezNaoAplicaNada() throws Exception {
		Properties configuracao = ConfiguracaoFactory.lerPropriedades();
		String urlBase = configuracao.getProperty("bdUrl");
		String usuario = configuracao.getProperty("bdUsuario");
		String senha = configuracao.getProperty("bdSenha");
		// A random 12-hex-character suffix keeps runs from colliding on the database name.
		String nomeDoBanco = "atualizador_teste_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
		// Keeps everything up to and including the last slash of the base URL and appends the new
		// name, so ".../base" becomes ".../atualizador_teste_" plus the suffix.
		String urlDoBanco = urlBase.substring(0, urlBase.lastIndexOf('/') + 1) + nomeDoBanco;

		// The new database is created over a connection to the configured one, since it cannot be
		// connected to before it exists.
		try (Connection postgres = DriverManager.getConnection(urlBase, usuario, senha); Statement st = postgres.createStatement()) {
			st.execute("CREATE DATABASE " + nomeDoBanco);
		}
		Path arquivo = Files.createTempFile("tramitacaoprocesso", ".properties");
		// The previous value is saved so the finally can restore it, or clear the property if
		// there was none, leaving later tests on their usual configuration.
		String anterior = System.getProperty("tramitacaoprocesso.config");
		try {
			try (Connection banco = DriverManager.getConnection(urlDoBanco, usuario, senha); Statement st = banco.createStatement()) {
				st.execute("CREATE EXTENSION IF NOT EXISTS \"uuid-ossp\"");
				// Only the version tables exist after this, so every other table must come from
				// the updates; the whole script runs in one execute.
				st.execute(new String(getClass().getResourceAsStream("/db/versao.sql").readAllBytes()));
			}
			// Only bdUrl changes, and the file written keeps the user, password and other settings
			// read at the start.
			configuracao.setProperty("bdUrl", urlDoBanco);
			try (var saida = Files.newOutputStream(arquivo)) {
				configuracao.store(saida, null);
			}
			System.setProperty("tramitacaoprocesso.config", arquivo.toString());

			// Taken before the update, so its last version number and pending count describe what
			// a full run must reach.
			ListagemDasAtualizacoes antes = new ListadorDeAtualizacoesDeBanco().listarAtualizacoesPendentes();
			new TramitacaoProcessoAtualizador().atualizar();

			try (Connection banco = DriverManager.getConnection(urlDoBanco, usuario, senha); Statement st = banco.createStatement()) {
				// Compared with a small tolerance because the version is read as a double.
				assertEquals(antes.getUltimoNumeroVersao(), versao(st), 0.0000001);
				int aplicadas = contarHistorico(st);
				// On the empty database, each pending update must leave exactly one
				// VERSAO_HISTORICO row.
				assertEquals(antes.getAtualizacoesPendentes().size(), aplicadas);
				assertTrue(tabelaExiste(banco, "processo"));

				// After the run nothing is pending, and a second run must leave both the history
				// count and the version unchanged.
				assertTrue(new ListadorDeAtualizacoesDeBanco().listarAtualizacoesPendentes().getAtualizacoesPendentes().isEmpty());
				new TramitacaoProcessoAtualizador().atualizar();
				assertEquals(aplicadas, contarHistorico(st));
				assertEquals(antes.getUltimoNumeroVersao(), versao(st), 0.0000001);
			}
		} finally {
			if (anterior == null) {
				System.clearProperty("tramitacaoprocesso.config");
			} else {
				System.setProperty("tramitacaoprocesso.config", anterior);
			}
			Files.deleteIfExists(arquivo);
			// Dropped over a connection to the configured database; the test's own connections to
			// the new one are closed by their try blocks before this point.
			try (Connection postgres = DriverManager.getConnection(urlBase, usuario, senha); Statement st = postgres.createStatement()) {
				st.execute("DROP DATABASE IF EXISTS " + nomeDoBanco);
			}
		}
	}

	private static double versao(Statement st) throws Exception {
		// The version is stored in the row with IDVERSAO 1.
		try (ResultSet rs = st.executeQuery("SELECT NUMEROVERSAOBANCO FROM VERSAO_TRAMITACAO_PROCESSO WHERE IDVERSAO = 1")) {
			rs.next();
			return rs.getDouble(1);
		}
	}

	private static int contarHistorico(Statement st) throws Exception {
		try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM VERSAO_HISTORICO")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	private static boolean tabelaExiste(Connection banco, String tabela) throws Exception {
		// information_schema holds unquoted PostgreSQL names in lower case, so "processo" matches
		// a table created as PROCESSO. A count of exactly 1 is required, so the same name in two
		// schemas would give false.
		try (var ps = banco.prepareStatement("SELECT COUNT(*) FROM information_schema.tables WHERE table_name = ?")) {
			ps.setString(1, tabela);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1) == 1;
			}
		}
	}
}
