/*
 * Checks the SCP-backed endpoints by writing fresh rows straight into database 2 over JDBC and
 * then calling the program through MockMvc. servidor builds a whole chain under a random CPF:
 * PESSOA, PESSOAFISICA, SRH_PESSOAPUBLICA, an optional SRH_RESCISAO, OPERADOR and
 * OPERADORENTIDADE. Each test therefore works on new rows and only inserts, never updates. inteiro
 * runs each insert and hands back the key its RETURNING clause yields. Nothing here deletes the
 * rows afterwards.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;

/**
 * The SCP database (database 2) answers whether a CPF is an active public servant (with the
 * check on, as the stand-in's settings have it), the password-validation parameters, and the expiry
 * of the password of a CPF's operator in an entity.
 */
class TramitacaoProcessoVersaoRestScpTest extends ContextoDoProgramaTest {

	@Test
	void servidorPessoaPublicaAtiva() throws Exception {
		try (Connection scp = scp()) {
			// Type 1 from 2000 with no rescission answers true, while a rescission date or type 5
			// each turn the answer to false.
			assertEquals("true", servidorAtivo(servidor(scp, 1, "2000-01-01", null)));
			assertEquals("false", servidorAtivo(servidor(scp, 1, "2000-01-01", "2001-01-01")));
			assertEquals("false", servidorAtivo(servidor(scp, 5, "2000-01-01", null)));
			// A random CPF that was never inserted is expected to answer true as well.
			assertEquals("true", servidorAtivo(cpfAleatorio()));
		}
	}

	@Test
	void parametrosEValidadeDaSenha() throws Exception {
		// The parameters come back as one comma-separated string, and the split is checked for
		// size and membership, so the order of 8 and 90 does not matter.
		List<String> parametros = Arrays.asList(mockMvc.perform(get("/validacao-senha/buscar-parametros")).andReturn().getResponse().getContentAsString().split(","));
		assertTrue(parametros.size() == 2 && parametros.containsAll(List.of("8", "90")), parametros.toString());
		try (Connection scp = scp()) {
			String cpf = servidor(scp, 1, "2000-01-01", null);
			// The expected text is the DATAVALIDADESENHA timestamp that servidor writes for the
			// operator, in Timestamp.toString form; the trailing 1 is the entity that
			// OPERADORENTIDADE links.
			assertEquals("2030-06-30 00:00:00.0", mockMvc.perform(get("/validade-senha-usuario-scp/" + cpf + "/1")).andReturn().getResponse().getContentAsString());
		}
	}

	private String servidorAtivo(String cpf) throws Exception {
		return mockMvc.perform(get("/usuarios/servidor-pessoa-publica-ativa/" + cpf)).andReturn().getResponse().getContentAsString();
	}

	private static Connection scp() throws Exception {
		Properties p = ConfiguracaoFactory.lerPropriedades();
		return DriverManager.getConnection(p.getProperty("bdUrl2"), p.getProperty("bdUsuario2"), p.getProperty("bdSenha2"));
	}

	private static String cpfAleatorio() {
		// nextLong with that bound gives 0 to 99,999,999,999, and %011d left-pads with zeros to
		// exactly 11 digits, so 42 becomes 00000000042.
		return String.format("%011d", ThreadLocalRandom.current().nextLong(100_000_000_000L));
	}

	/** A new person with a fresh CPF, public person of the type (from the start date, rescinded when given) and operator of entity 1. */
	private static String servidor(Connection scp, int tipo, String inicio, String rescisao) throws Exception {
		String cpf = cpfAleatorio();
		// Each new key is MAX + 1 of the table, or 1 when the table is empty, computed inside the
		// same INSERT.
		int codPessoa = inteiro(scp, "INSERT INTO PESSOA (CODPESSOA, NOME, ISUSUARIONFSE, DATACRIACAO, DATAATUALIZACAO) "
				+ "SELECT COALESCE(MAX(CODPESSOA), 0) + 1, 'SERVIDOR DE TESTE', '0', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP FROM PESSOA RETURNING CODPESSOA");
		// The natural person reuses the PESSOA key; RETURNING is there because inteiro always
		// reads a result set.
		inteiro(scp, "INSERT INTO PESSOAFISICA (CODPESSOA, CPF, TPSEXO, TPMODELOCNH) VALUES (?, ?, 0, 0) RETURNING CODPESSOA", codPessoa, cpf);
		int idPessoaPublica = inteiro(scp, "INSERT INTO SRH_PESSOAPUBLICA (IDPESSOAPUBLICA, CODPESSOAFISICA, TIPOPESSOAPUBLICA, DATAINICIO) "
				+ "SELECT COALESCE(MAX(IDPESSOAPUBLICA), 0) + 1, ?, ?, ? FROM SRH_PESSOAPUBLICA RETURNING IDPESSOAPUBLICA", codPessoa, tipo, Date.valueOf(inicio));
		// Without a rescission date no SRH_RESCISAO row is written, which the first active case
		// relies on.
		if (rescisao != null) {
			inteiro(scp, "INSERT INTO SRH_RESCISAO (IDPESSOAPUBLICA, DTRESCISAO) VALUES (?, ?) RETURNING IDPESSOAPUBLICA", idPessoaPublica, Date.valueOf(rescisao));
		}
		// The login is op followed by the CPF, so it is as fresh as the CPF. The password validity
		// is fixed so parametrosEValidadeDaSenha can expect an exact value.
		int idOperador = inteiro(scp, "INSERT INTO OPERADOR (IDOPERADOR, IDPARTESISTEMA, LOGIN, FLAGINICIALIZADORSISTEMA, PODELOGAR, LOGADO, NOME, CODPESSOA, "
				+ "DATACRIACAO, DATAATUALIZACAO, SENHA, DATAULTIMASENHA, DATAVALIDADESENHA) SELECT COALESCE(MAX(IDOPERADOR), 0) + 1, 1, ?, '0', '1', '0', "
				+ "'SERVIDOR DE TESTE', ?, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 'x', CURRENT_TIMESTAMP, TIMESTAMP '2030-06-30 00:00:00' FROM OPERADOR RETURNING IDOPERADOR",
				"op" + cpf, codPessoa);
		inteiro(scp, "INSERT INTO OPERADORENTIDADE (IDOPERADOR, CODENTIDADE) VALUES (?, 1) RETURNING IDOPERADOR", idOperador);
		return cpf;
	}

	/**
	 * Binds the values as 1-based parameters, runs the statement as a query and returns the first
	 * column of the first row. A statement that yields no row is not handled, hence RETURNING on
	 * every INSERT.
	 */
	private static int inteiro(Connection c, String sql, Object... valores) throws Exception {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < valores.length; i++) {
				ps.setObject(i + 1, valores[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}
}
