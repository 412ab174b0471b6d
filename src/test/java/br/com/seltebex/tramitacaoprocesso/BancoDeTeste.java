/*
 * Test helpers that reach the two databases of tramitacaoprocesso.properties through plain JDBC,
 * the program through MockMvc, and the SCP Web service through java.net.http. conectar, preparar,
 * executar and linha form the JDBC core: callers open a connection in try-with-resources and bind
 * parameters by position. Each garantir method first looks for its row and creates it only when
 * absent, so a test can call it every time. garantirPessoa must write database 2 before database
 * 1, because the client's row takes the SCP code.
 */
package br.com.seltebex.tramitacaoprocesso;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.hamcrest.Matchers;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/** Plain JDBC on the databases of tramitacaoprocesso.properties, for the rows a test lays down. */
public final class BancoDeTeste {

	/** The port of the SMTP server that the setup starts on localhost (.ci/run). */
	public static final int SMTP_LOCAL = 2525;

	private BancoDeTeste() {
	}

	/** Database 1 with "", database 2 (SCP) with "2". */
	public static Connection conectar(String sufixo) throws Exception {
		// Each key is the base name plus the suffix, so "2" reads bdUrl2, bdUsuario2 and bdSenha2.
		Properties p = ConfiguracaoFactory.lerPropriedades();
		return DriverManager.getConnection(p.getProperty("bdUrl" + sufixo), p.getProperty("bdUsuario" + sufixo), p.getProperty("bdSenha" + sufixo));
	}

	public static int executar(Connection c, String sql, Object... valores) throws Exception {
		try (PreparedStatement ps = preparar(c, sql, valores)) {
			// Returns the row count that executeUpdate reports for INSERT, UPDATE or DELETE.
			return ps.executeUpdate();
		}
	}

	/** The first row's first two columns as text, or null without a row. */
	public static String[] linha(Connection c, String sql, Object... valores) throws Exception {
		try (PreparedStatement ps = preparar(c, sql, valores); ResultSet rs = ps.executeQuery()) {
			// Only the first row is read; for a one-column query the second element is null, so
			// rs.getString(2) is never called.
			return rs.next() ? new String[] { rs.getString(1), rs.getMetaData().getColumnCount() > 1 ? rs.getString(2) : null } : null;
		}
	}

	/** The client's parameters (PARAMETRO), saved through the program if it has none yet. */
	public static void garantirParametro(MockMvc mockMvc, String token) throws Exception {
		// The GET result is parsed without a status check; a parametro whose id is JSON null means
		// the client has no row yet.
		String parametro = mockMvc.perform(get("/parametro").header("Authorization", token)).andReturn().getResponse().getContentAsString();
		if (JsonParser.parseString(parametro).getAsJsonObject().getAsJsonObject("parametro").get("id").isJsonNull()) {
			// The POST sets every flag to false and uses small numeric limits, enough for the
			// program to accept the parameters; it must answer 200.
			mockMvc.perform(post("/parametro").header("Authorization", token).contentType(MediaType.APPLICATION_JSON)
					.content("{\"parametro\":{\"tamanhoMaximoArquivo\":\"10\",\"diretorioArquivo\":\"/tmp/\",\"localBackup\":\"/tmp/\",\"aceiteEletronico\":false,"
							+ "\"aberturaWeb\":false,\"permiteAcessoSuplenteMesaVirtual\":false,\"justificarUrgencia\":false,\"permiteSigiloParcial\":false,"
							+ "\"obrigaLoginCidadao\":false,\"regraVisualizacaoFiscal\":false,\"possuiModulo156\":false,\"imprimirFichaAgruparPorOcorrencia\":false,"
							+ "\"quantidadeArquivosSimultaneosUpload\":1,\"prazoEmDiasParaRequerenteExternoTramitar\":1}}"))
					.andExpect(status().isOk());
		}
	}

	/** The client's coat of arms (BRASAO), saved through the program if it has none yet. */
	public static void garantirBrasao(MockMvc mockMvc, String token) throws Exception {
		String brasao = mockMvc.perform(get("/brasao").header("Authorization", token)).andReturn().getResponse().getContentAsString();
		// A JSON null brasao means none is stored; after the POST, success is read from the
		// SUCESSO text in the body rather than from the status.
		if (JsonParser.parseString(brasao).getAsJsonObject().get("brasao").isJsonNull()) {
			mockMvc.perform(post("/brasao").header("Authorization", token).contentType(MediaType.APPLICATION_JSON)
					.content("{\"brasao\":{\"nomeEntidade\":\"Prefeitura\",\"nome\":\"b.gif\",\"imagem\":\"R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7\","
							+ "\"mimeArquivo\":\"image/gif\",\"impressaoCabecalho\":\"S\",\"impressaoMarcaDagua\":\"S\"}}"))
					.andExpect(content().string(Matchers.containsString("SUCESSO")));
		}
	}

	/**
	 * The e-mail configuration (CONFIGEMAIL) of the tests' client, saved through the program if it
	 * has none yet (every event with a subject and a body), then pointed at the SMTP server on
	 * localhost:porta.
	 */
	public static void garantirConfigEmail(MockMvc mockMvc, String token, int porta) throws Exception {
		// Presence is checked directly in database 1 by IDCLIENTE, not through the endpoint.
		if (linhaDoBanco1("SELECT IDCLIENTE FROM CONFIGEMAIL WHERE IDCLIENTE = ?", ContextoDoProgramaTest.ID_CLIENTE) == null) {
			String resposta = mockMvc.perform(get("/config-email").header("Authorization", token)).andReturn().getResponse().getContentAsString();
			JsonObject config = JsonParser.parseString(resposta).getAsJsonObject().getAsJsonObject("configEmail");
			// The loop walks a deep copy so it can overwrite properties of config itself; every
			// field whose name starts with assunto or corpo gets the same text, so each event has
			// a subject and a body.
			for (Map.Entry<String, ?> campo : config.deepCopy().entrySet()) {
				if (campo.getKey().startsWith("assunto") || campo.getKey().startsWith("corpo")) {
					config.addProperty(campo.getKey(), "Aviso");
				}
			}
			// The SMTP fields are set before the POST; the UPDATE after this block writes server
			// and port again in any case.
			config.addProperty("servidorSmtp", "localhost");
			config.addProperty("usuarioSmtp", "protocolo@exemplo.local");
			config.addProperty("senhaSmtp", "-");
			config.addProperty("portaSmtp", String.valueOf(porta));
			config.addProperty("emailResponsavelProcessoWeb", "protocolo@exemplo.local");
			mockMvc.perform(post("/config-email").header("Authorization", token).contentType(MediaType.APPLICATION_JSON).content("{\"configEmail\":" + config + "}"))
					.andExpect(content().string(Matchers.containsString("SUCESSO")));
		}
		// Runs whether or not the row was just created, so a call with another port always
		// repoints the server; it also clears PROTOCOLOSEGURANCA and sets ISMAILGRID to false.
		try (Connection banco = conectar("")) {
			executar(banco, "UPDATE CONFIGEMAIL SET SERVIDORSMTP = 'localhost', PORTASMTP = ?, PROTOCOLOSEGURANCA = NULL, ISMAILGRID = FALSE WHERE IDCLIENTE = ?",
					String.valueOf(porta), ContextoDoProgramaTest.ID_CLIENTE);
		}
	}

	/**
	 * The person with this CPF in database 2 (added if missing) and, with its code, in the client
	 * of database 1; returns its SCP code and e-mail.
	 */
	public static String[] garantirPessoa(String idCliente, String cpf, String nome, String email) throws Exception {
		String[] pessoaScp;
		try (Connection scp = conectar("2")) {
			String sql = "SELECT p.CODPESSOA, p.EMAIL FROM PESSOA p JOIN PESSOAFISICA f ON f.CODPESSOA = p.CODPESSOA WHERE f.CPF = ?";
			// The person is found by CPF through the PESSOAFISICA join; when absent, it is
			// inserted in two steps.
			if (linha(scp, sql, cpf) == null) {
				// The new CODPESSOA is the current maximum plus one, or 1 on an empty table.
				executar(scp, "INSERT INTO PESSOA (CODPESSOA, NOME, CEP, ENDERECO, NUMERO, BAIRRO, CIDADE, UF, CELULAR, EMAIL, CODTIPOPESSOA, ISUSUARIONFSE, DATACRIACAO, DATAATUALIZACAO, EHESTRANGEIRO) "
						+ "SELECT COALESCE(MAX(CODPESSOA), 0) + 1, ?, '80000000', 'Rua A', '1', 'Centro', 'CURITIBA', 'PR', '41999998888', ?, 1, 'N', NOW(), NOW(), '0' FROM PESSOA", nome, email);
				// MAX(CODPESSOA) here is the row the previous INSERT just added, so the two
				// statements must run in this order on the same connection.
				executar(scp, "INSERT INTO PESSOAFISICA (CODPESSOA, CPF, TPSEXO, TPMODELOCNH) SELECT MAX(CODPESSOA), ?, 1, 0 FROM PESSOA", cpf);
			}
			// The row is read again so the returned code and e-mail are the stored ones, whether
			// found or just made.
			pessoaScp = linha(scp, sql, cpf);
		}
		try (Connection banco = conectar("")) {
			Integer codigo = Integer.valueOf(pessoaScp[0]);
			// NOT EXISTS on IDCLIENTE and CODIGO means a second call for the same person adds
			// nothing; the two random UUIDs become the new IDPESSOA and IDUSUARIOCRIADOR.
			executar(banco, "INSERT INTO PESSOA (IDPESSOA, IDCLIENTE, CODIGO, IDUSUARIOCRIADOR, DATACRIACAO, TRAMITAR, SUPERVISOR, FISCAL) SELECT ?, ?, ?, ?, NOW(), 'S', 'N', 'N' "
					+ "WHERE NOT EXISTS (SELECT 1 FROM PESSOA WHERE IDCLIENTE = ? AND CODIGO = ?)", UUID.randomUUID().toString(), idCliente, codigo,
					UUID.randomUUID().toString(), idCliente, codigo);
		}
		// Element 0 is CODPESSOA and element 1 is the e-mail.
		return pessoaScp;
	}

	/**
	 * Opens and closes its own connection to database 1 and returns only the first column of the
	 * first row.
	 */
	private static String linhaDoBanco1(String sql, Object... valores) throws Exception {
		try (Connection banco = conectar("")) {
			String[] linha = linha(banco, sql, valores);
			return linha == null ? null : linha[0];
		}
	}

	private static PreparedStatement preparar(Connection c, String sql, Object... valores) throws Exception {
		PreparedStatement ps = c.prepareStatement(sql);
		// JDBC parameters count from 1, so value i fills placeholder i + 1; setObject leaves the
		// SQL type to the driver.
		for (int i = 0; i < valores.length; i++) {
			ps.setObject(i + 1, valores[i]);
		}
		return ps;
	}

	/**
	 * The answer of the SCP Web stand-in (at database 2's INTEGRACAO_WEB_URL_PRODUCAO) to a GET of
	 * caminho, with integracaoWebToken when set.
	 */
	public static JsonObject scpWeb(String caminho) throws Exception {
		String url;
		try (Connection scp = conectar("2")) {
			// The base address comes from database 2, so that row must exist; caminho is appended
			// as given, with no encoding.
			url = linha(scp, "SELECT VALOR FROM WEB_PARAMETRO WHERE NOME = 'INTEGRACAO_WEB_URL_PRODUCAO'")[0];
		}
		HttpRequest.Builder pedido = HttpRequest.newBuilder(URI.create(url + caminho));
		// The empty default lets isBlank skip the header when the setting is absent.
		String token = ConfiguracaoFactory.lerPropriedades().getProperty("integracaoWebToken", "");
		if (!token.isBlank()) {
			pedido.header("Authorization", token);
		}
		// The body is parsed as a JSON object without checking the status.
		return JsonParser.parseString(HttpClient.newHttpClient().send(pedido.build(), BodyHandlers.ofString()).body()).getAsJsonObject();
	}

	/** The person with this document at the SCP Web stand-in, or null. */
	public static JsonObject pessoaNoScpWeb(String documento) throws Exception {
		// The filter is a JSON array of field, operator and value, encoded as a single query
		// value; documento11 is the field matched.
		JsonArray data = scpWeb("/pessoa?filter=" + URLEncoder.encode("[\"documento11\",\"=\",\"" + documento + "\"]", StandardCharsets.UTF_8))
				.getAsJsonArray("data");
		// When several entries match, only the first entry of data is returned.
		return data.isEmpty() ? null : data.get(0).getAsJsonObject();
	}

	/** A CPF not used before, with its right check digits. */
	public static String cpfNovo() {
		// The upper bound of nextInt is exclusive, so the nine-digit base runs from 100000000 to
		// 999999998.
		StringBuilder cpf = new StringBuilder(String.valueOf(ThreadLocalRandom.current().nextInt(100_000_000, 999_999_999)));
		// Two passes append the two check digits. Pass 9 weighs the nine digits from 10 down to 2;
		// pass 10 weighs ten digits from 11 down to 2. For 123456789 the first sum is 210, and
		// 2100 % 11 = 10, then % 10 gives 0. The second sum, over 1234567890, is 255, and 2550 %
		// 11 = 9, giving 12345678909.
		for (int tamanho = 9; tamanho <= 10; tamanho++) {
			int soma = 0;
			for (int i = 0; i < tamanho; i++) {
				soma += (cpf.charAt(i) - '0') * (tamanho + 1 - i);
			}
			// The final % 10 turns a remainder of 10 into the digit 0.
			cpf.append((soma * 10) % 11 % 10);
		}
		return cpf.toString();
	}
}
