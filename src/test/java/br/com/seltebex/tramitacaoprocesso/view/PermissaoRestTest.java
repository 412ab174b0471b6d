/*
 * Once for the class, starts a separate Java process from stubs/conta/ContaStandIn.java on a free
 * port. It points the program at that process by writing a copy of the configuration with contaUrl
 * changed and setting the tramitacaoprocesso.config property to that copy. The sliced web context
 * then checks tokens obtained from that server by login. Each test calls the sequence endpoints
 * through MockMvc and asserts the status or the true or false answer. After all tests the process
 * is stopped and the property is restored.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.seltebex.autorizacao.util.endpointconta.ChamadorEndPointContaViaWs;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest;
import org.springframework.context.annotation.Import;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The handlers' annotations are enforced through one of the program's REST classes, with the
 * authorization library's interceptor and the session as the program wires them, against the
 * account server stand-in (stubs/conta, started here on a free port set in a copy of the
 * configuration file): no token gives 401; a token of a user whose level (stubs/conta/dados.json)
 * is below the handler's gives 403; the inherited /alterar and /inserir-excluir answer per that
 * level.
 */
@WebMvcTest(controllers = TramitacaoProcessoSequenciaProcessoRest.class)
@Import(TramitacaoProcessoSessaoJwt.class)
class PermissaoRestTest {

	private static Process contaStandIn;
	/**
	 * The property value from before this class set it, or null if it was unset, so it can be put
	 * back.
	 */
	private static String configAnterior;

	@Autowired
	private MockMvc mvc;

	@BeforeAll
	static void iniciarServidorDeContas() throws Exception {
		int porta;
		// Port 0 lets the operating system choose a free port. The socket is closed right away so
		// the started process can bind that port.
		try (ServerSocket livre = new ServerSocket(0)) {
			porta = livre.getLocalPort();
		}
		// Starts from the program's own properties, so only contaUrl differs in the copy.
		Properties propriedades = ConfiguracaoFactory.lerPropriedades();
		propriedades.setProperty("contaUrl", "http://localhost:" + porta + "/");
		Path config = Files.createTempFile("tramitacaoprocesso-permissao", ".properties");
		config.toFile().deleteOnExit();
		try (OutputStream saida = Files.newOutputStream(config)) {
			propriedades.store(saida, null);
		}
		// System.setProperty returns the previous value, which is kept for the restore.
		configAnterior = System.setProperty("tramitacaoprocesso.config", config.toString());

		File log = new File(config + ".log");
		log.deleteOnExit();
		// Runs the source file directly with the running JDK's java launcher, passing the
		// configuration copy and the user data file.
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		contaStandIn = new ProcessBuilder(java, "stubs/conta/ContaStandIn.java", config.toString(), "stubs/conta/dados.json")
				.redirectErrorStream(true).redirectOutput(log).start();
		// Polls every 200 ms for up to 60 seconds until a connection succeeds. The assertion fails
		// early if the process has exited, with its log as the message.
		long limite = System.currentTimeMillis() + 60_000;
		while (true) {
			try (Socket teste = new Socket("localhost", porta)) {
				break;
			} catch (IOException aindaNao) {
				assertTrue(contaStandIn.isAlive() && System.currentTimeMillis() < limite,
						"servidor de contas não subiu: " + Files.readString(log.toPath()));
				Thread.sleep(200);
			}
		}
	}

	@AfterAll
	static void pararServidorDeContas() {
		if (contaStandIn != null) {
			contaStandIn.destroy();
		}
		// Clears the property if it was unset before this class, and restores the old value
		// otherwise.
		if (configAnterior == null) {
			System.clearProperty("tramitacaoprocesso.config");
		} else {
			System.setProperty("tramitacaoprocesso.config", configAnterior);
		}
	}

	@Test
	void semTokenRespondeNaoAutorizado() throws Exception {
		mvc.perform(get("/sequencia-processo/alterar")).andExpect(status().isUnauthorized());
	}

	@Test
	void alterarEInserirExcluirSeguemONivelDoUsuarioNoServidorDeContas() throws Exception {
		// login returns the bare JWT, so the Bearer prefix is added here.
		String editor = "Bearer " + login("editor");
		// The editor level is enough for alterar but not for inserir-excluir, which still answers
		// 200 with false rather than 403.
		mvc.perform(get("/sequencia-processo/alterar").header("Authorization", editor))
				.andExpect(status().isOk()).andExpect(content().string("true"));
		mvc.perform(get("/sequencia-processo/inserir-excluir").header("Authorization", editor))
				.andExpect(status().isOk()).andExpect(content().string("false"));

		// The leitor user is below alterar's level, so the answer is false.
		mvc.perform(get("/sequencia-processo/alterar").header("Authorization", "Bearer " + login("leitor")))
				.andExpect(status().isOk()).andExpect(content().string("false"));
	}

	@Test
	void nivelAcimaDoUsuarioRespondeProibido() throws Exception {
		// Posting to the sequence needs a level above the editor's, so the request is refused with
		// 403.
		mvc.perform(post("/sequencia-processo").header("Authorization", "Bearer " + login("editor"))
				.contentType(MediaType.APPLICATION_JSON).content("{}"))
				.andExpect(status().isForbidden());
	}

	/**
	 * Calls validarLogin with PUT on the account server, with the password equal to the login, and
	 * reads tokenJwt from the JSON answer.
	 */
	private static String login(String usuario) {
		String resposta = new ChamadorEndPointContaViaWs().chamarWsViaPostOuPutNoConta("validarLogin", null,
				"{\"login\":\"" + usuario + "\",\"senha\":\"" + usuario + "\"}", "PUT");
		return JsonParser.parseString(resposta).getAsJsonObject().get("tokenJwt").getAsString();
	}
}
