/*
 * Runs three scheduled jobs once each by calling them directly, then checks their effect in the
 * databases through raw JDBC. The jobs are the e-mail sync into the SCP database, the expiry of
 * shares past their access deadline, and the cleanup of recorded temporary files. Each test builds
 * its own rows first, so no test depends on another's order or leftovers.
 */
package br.com.seltebex.tramitacaoprocesso.scheduler;

import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.conectar;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.executar;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.linha;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;
import br.com.seltebex.tramitacaoprocesso.controller.arquivo.ArquivoController;
import br.com.seltebex.tramitacaoprocesso.controller.documentocompartilhado.DocumentoCompartilhadoControlador;
import br.com.seltebex.tramitacaoprocesso.scheduler.sincronizadoremail.SincronizadorEmailScheduler;

import java.io.File;
import java.sql.Connection;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

/** The scheduled jobs, each run once by calling the scheduled method of the program's bean. */
class RotinasAgendadasTest extends ContextoDoProgramaTest {

	@Autowired
	private SincronizadorEmailScheduler sincronizadorEmail;

	@Autowired
	private DocumentoCompartilhadoControlador documentoCompartilhado;

	@Autowired
	private ArquivoController arquivo;

	/**
	 * Under JUnit's default lifecycle each test gets a new instance, so every test writes under
	 * its own client id.
	 */
	private final String idCliente = UUID.randomUUID().toString();

	/**
	 * A random nine-digit code: Math.random() lies in [0, 1), so the sum runs from 100,000,000 to
	 * 999,999,999, which fits an int. The same number is the person's CODIGO in database 1 and
	 * CODPESSOA in SCP, which links the two rows in the sync test.
	 */
	private final int codigo = 100_000_000 + (int) (Math.random() * 900_000_000);

	/** A person of database 1 under a fresh client; returns its id. */
	private String pessoa(Connection banco, String tramitar, int externo, String email) throws Exception {
		String id = UUID.randomUUID().toString();
		// The new id is also used as its own IDUSUARIOCRIADOR. The bound values follow the
		// placeholders in order: id, client, code, creator, TRAMITAR, EXTERNO, EMAIL.
		executar(banco, "INSERT INTO PESSOA (IDPESSOA, IDCLIENTE, CODIGO, IDUSUARIOCRIADOR, DATACRIACAO, DATAATUALIZACAO, TRAMITAR, SUPERVISOR, FISCAL, EXTERNO, EMAIL) "
				+ "VALUES (?, ?, ?, ?, NOW(), NOW(), ?, 'N', 'N', ?, ?)", id, idCliente, codigo, id, tramitar, externo, email);
		return id;
	}

	/** An external signer's e-mail, newer in database 1, is copied to the SCP person, and logged. */
	@Test
	void sincronizaEmailDoAssinanteExternoNoScp() throws Exception {
		try (Connection scp = conectar("2"); Connection banco = conectar("")) {
			// The SCP row carries a fixed old creation and update date, so the database 1 row made
			// with NOW() is the newer one.
			executar(scp, "INSERT INTO PESSOA (CODPESSOA, NOME, EMAIL, CODTIPOPESSOA, ISUSUARIONFSE, DATACRIACAO, DATAATUALIZACAO, EHESTRANGEIRO) "
					+ "VALUES (?, 'ASSINANTE EXTERNO', 'antigo@exemplo.local', 1, 'N', '2020-01-01', '2020-01-01', '0')", codigo);
			String idPessoa = pessoa(banco, "N", 1, "novo@exemplo.local");

			sincronizadorEmail.processar();

			// The job must overwrite the SCP address with the one from database 1.
			assertArrayEquals(new String[] { "novo@exemplo.local", null }, linha(scp, "SELECT EMAIL FROM PESSOA WHERE CODPESSOA = ?", codigo));
			// The log keeps the address SCP had before the sync, and marks that an update was
			// needed.
			assertArrayEquals(new String[] { "antigo@exemplo.local", "S" },
					linha(banco, "SELECT EMAILSCP, NECESSITOUATUALIZAR FROM LOGSINCRONIZACAOEMAIL WHERE IDPESSOA = ?", idPessoa));
		}
	}

	/** A share whose access deadline passed days ago is deleted; one still in force stays. */
	@Test
	void expiraCompartilhamentoVencido() throws Exception {
		try (Connection banco = conectar("")) {
			String idPessoa = pessoa(banco, "S", 0, null);
			String vencido = UUID.randomUUID().toString();
			String vigente = UUID.randomUUID().toString();
			// Offsets of -3 and +3 days are passed as text and cast to INTEGER inside the SQL, so
			// one share falls before now and one after. Both use the same person as owner and
			// creator.
			for (String[] c : new String[][] { { vencido, "-3" }, { vigente, "3" } }) {
				executar(banco, "INSERT INTO DOCUMENTOCOMPARTILHADO (IDDOCUMENTOCOMPARTILHADO, IDPESSOA, IDUSUARIOCRIADOR, DATACRIACAO, DATAPRAZOACESSO, TIPOACESSO) "
						+ "VALUES (?, ?, ?, NOW(), NOW() + CAST(? AS INTEGER) * INTERVAL '1 day', 'VISUALIZAR')", c[0], idPessoa, idPessoa, c[1]);
			}

			documentoCompartilhado.cancelarCompartilhamentoPorDataPrazoAcesso();

			String sql = "SELECT IDDOCUMENTOCOMPARTILHADO FROM DOCUMENTOCOMPARTILHADO WHERE IDDOCUMENTOCOMPARTILHADO = ?";
			// linha is expected to give null when the query finds no row.
			assertNull(linha(banco, sql, vencido));
			assertNotNull(linha(banco, sql, vigente));
		}
	}

	/** A temporary file recorded by the program is deleted, and so is its row. */
	@Test
	void apagaArquivosTemporariosRegistrados() throws Exception {
		// A real file is created on disk, so the job's deletion can be checked with exists().
		File temporario = File.createTempFile("ficha", ".pdf");
		arquivo.gravar(temporario.getPath());

		// ReflectionTestUtils calls the method by name whatever its visibility, which runs the
		// cleanup without waiting for its schedule.
		ReflectionTestUtils.invokeMethod(arquivo, "deletaArquivos");

		assertFalse(temporario.exists());
		try (Connection banco = conectar("")) {
			assertNull(linha(banco, "SELECT PATH FROM ARQUIVOTEMP WHERE PATH = ?", temporario.getPath()));
		}
	}
}
