/*
 * Drives the citizen-facing endpoints through MockMvc: the entity portal with its menus and town
 * list, a citizen's registration followed by logins, and a company registered twice under one
 * CNPJ. Each registration is checked in two ways. The reply's message shows it was accepted, and
 * the stored person is read back through lidaPeloPrograma, which calls the program's requester
 * lookup with an admin token. Documents and e-mails are drawn at random on each run, so the
 * lookups by CPF, CNPJ or address are aimed at the person just registered.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import static org.hamcrest.Matchers.endsWith;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.seltebex.tramitacaoprocesso.BancoDeTeste;
import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

/**
 * The citizen portal of an entity (client, parameters, menus of the entity, cities of a state).
 * A citizen registers (person in database 2, user at the account server) and logs in; the token
 * handed back, with the client chosen, is usable as it comes.
 */
class TramitacaoProcessoAcessoExternoRestTest extends ContextoDoProgramaTest {

	@Test
	void portalDaEntidade() throws Exception {
		// The parameter is ensured with the admin token before the portal reads below, which send
		// no Authorization header at all.
		String token = token("admin", "admin");
		BancoDeTeste.garantirParametro(mockMvc, token);
		// Entity 1 is expected to resolve to ID_CLIENTE, and the link of its first menu to end in
		// that entity's own path.
		mockMvc.perform(get("/externo/1")).andExpect(status().isOk())
				.andExpect(jsonPath("$.retorno.id").value(ID_CLIENTE))
				.andExpect(jsonPath("$.menus[0].link").value(endsWith("/entidade/1")));
		// Only the message text is checked for an unknown entity, not the HTTP status.
		mockMvc.perform(get("/externo/99999")).andExpect(jsonPath("$.esMensagens.mensagens[0].mensagem").value("Entidade não encontrada"));
		// the towns the updater loaded: Acre's 22 municipalities
		mockMvc.perform(get("/externo/cidades/AC")).andExpect(jsonPath("$.length()").value(22))
				.andExpect(jsonPath("$[?(@.valor == '1200401')].texto").value("Rio Branco"));
	}

	@Test
	void cidadaoSeCadastraEEntra() throws Exception {
		// nextLong(100_000_000_000L) gives 0 to 99,999,999,999, and %011d left-pads it to eleven
		// digits, e.g. 42 becomes 00000000042.
		String cpf = String.format("%011d", ThreadLocalRandom.current().nextLong(100_000_000_000L));
		// The login below is made with this address, so it must be new on each run.
		String email = "cidadao." + UUID.randomUUID() + "@exemplo.local";
		// tipoDocumento 0 with nome and dataNascimento is the individual's form; the company test
		// sends 1 with razaoSocial instead.
		mockMvc.perform(post("/externo/cidadao/cadastro/" + ID_CLIENTE).contentType(MediaType.APPLICATION_JSON)
				.content("{\"tipoDocumento\":0,\"cpfCnpj\":\"" + cpf + "\",\"nome\":\"CIDADAO DE TESTE\",\"dataNascimento\":\"1990-05-17\",\"email\":\"" + email
						+ "\",\"senha\":\"s3nha\",\"cidade\":{\"nomeMunicipio\":\"CURITIBA\"},\"uf\":\"PR\"}"))
				.andExpect(jsonPath("$.mensagens[0].tipo").value("SUCESSO"));
		JsonObject pessoa = BancoDeTeste.pessoaNoScpWeb(cpf);
		// Name and first e-mail are joined into one string, so a single assertion reports both
		// values when either differs.
		assertEquals("CIDADAO DE TESTE " + email, pessoa.get("nome").getAsString() + " " + pessoa.getAsJsonArray("emails").get(0).getAsJsonObject().get("email").getAsString());
		// startsWith accepts anything the reply appends after the date.
		lidaPeloPrograma(cpf).andExpect(jsonPath("$.dataNascimento").value(startsWith("1990-05-17")));

		// entrar asserts HTTP 200 even for the wrong password tried at the end, so success is
		// judged by no ERRO type anywhere in the reply, which is printed on failure.
		JsonObject login = entrar(email, "s3nha");
		assertFalse(login.toString().contains("\"ERRO\""), login.toString());
		// The login hands back a bare tokenJwt, so Bearer is prefixed here, unlike the token()
		// values, which are sent unchanged.
		mockMvc.perform(get("/externo/pesquisar").param("skip", "0").param("take", "5")
				.header("Authorization", "Bearer " + login.get("tokenJwt").getAsString())).andExpect(status().isOk());
		assertEquals("ERRO", entrar(email, "errada").getAsJsonObject("esMensagens").getAsJsonArray("mensagens").get(0)
				.getAsJsonObject().get("tipo").getAsString());
	}

	/** A company keeps its trade name, when new and when registered again with another one. */
	@Test
	void empresaSeCadastraComNomeFantasia() throws Exception {
		// nextLong(100_000_000_000_000L) padded with %014d gives a fourteen-digit CNPJ.
		String cnpj = String.format("%014d", ThreadLocalRandom.current().nextLong(100_000_000_000_000L));
		for (String nomeFantasia : new String[] { "Bom Pao", "Bom Pao Centro" }) {
			// Both passes reuse one CNPJ with a new e-mail, and the registration reply is not
			// asserted, so the read-back is the only check on each pass.
			mockMvc.perform(post("/externo/cidadao/cadastro/" + ID_CLIENTE).contentType(MediaType.APPLICATION_JSON)
					.content("{\"tipoDocumento\":1,\"cpfCnpj\":\"" + cnpj + "\",\"razaoSocial\":\"PADARIA DE TESTE\",\"nomeFantasia\":\"" + nomeFantasia + "\",\"email\":\""
							+ UUID.randomUUID() + "@exemplo.local\",\"senha\":\"s3nha\",\"cidade\":{\"nomeMunicipio\":\"CURITIBA\"},\"uf\":\"PR\"}"));
			lidaPeloPrograma(cnpj).andExpect(jsonPath("$.nomeFantasia").value(nomeFantasia));
		}
	}

	/** The person with this document as the program reads it back from database 2. */
	private ResultActions lidaPeloPrograma(String cpfCnpj) throws Exception {
		return mockMvc.perform(post("/processo/requerente/cpf").header("Authorization", token("admin", "admin")).contentType(MediaType.APPLICATION_JSON)
				.content("{\"cpfCnpj\":\"" + cpfCnpj + "\"}"));
	}

	/**
	 * Logs in for ID_CLIENTE, requires HTTP 200 and parses the body, so both accepted and refused
	 * logins reach the caller as a JsonObject to inspect.
	 */
	private JsonObject entrar(String login, String senha) throws Exception {
		String resposta = mockMvc.perform(put("/externo/cidadao/login").contentType(MediaType.APPLICATION_JSON)
				.content("{\"login\":\"" + login + "\",\"senha\":\"" + senha + "\",\"idCliente\":\"" + ID_CLIENTE + "\"}"))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		return JsonParser.parseString(resposta).getAsJsonObject();
	}
}
