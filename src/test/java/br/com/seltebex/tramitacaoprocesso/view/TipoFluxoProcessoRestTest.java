/*
 * Tests the REST endpoints for attachment types, process types with their stages, versions and
 * groups, and the citizen-facing services that point at a process type. Before each test, a fresh
 * session token is made for the admin user, bound to the random client of this instance, and that
 * client gets person 1, local 1 and one routing unit whose id the tests use. The tests then build
 * process types through tipo() and read results back through the helper that parses JSON objects.
 * Each test asserts on response text and does not check HTTP status codes.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Attachment types, process types with their stages, versions and groups, the
 * citizen-facing types mapped to them; each test in a client of its own, with one routing unit.
 */
class TipoFluxoProcessoRestTest extends ContextoDoProgramaTest {

	/**
	 * Holds the admin token re-signed for idCliente. It is set before each test and sent by every
	 * request.
	 */
	private String token;
	/**
	 * Id of the single routing unit created before each test. tipo() restricts the initial stage
	 * to this unit.
	 */
	private String idLocal;
	/**
	 * Random client id for this instance. It ends up in the token's clients claim and in the
	 * portal URL used by the grouping test.
	 */
	private final UUID idCliente = UUID.randomUUID();

	/**
	 * Adds a JSON body only when corpo is non-null, and always sends the current token. The result
	 * is the raw response body, so a failed call shows up only through the callers' text
	 * assertions.
	 */
	private String chamar(MockHttpServletRequestBuilder pedido, String corpo) throws Exception {
		if (corpo != null) {
			pedido.contentType(MediaType.APPLICATION_JSON).content(corpo);
		}
		return mockMvc.perform(pedido.header("Authorization", token)).andReturn().getResponse().getContentAsString();
	}

	/**
	 * Sends a request with no body and parses the response as a JSON object; responses that are
	 * arrays are parsed directly at their call sites instead.
	 */
	private JsonObject json(MockHttpServletRequestBuilder pedido) throws Exception {
		return JsonParser.parseString(chamar(pedido, null)).getAsJsonObject();
	}

	@BeforeEach
	void clienteComUmLocal() throws Exception {
		// The admin's own token is re-signed so that its clients claim names this instance's new
		// client. Everything created below then lands in empty data.
		token = TokenDeClienteNovo.de(token("admin", "admin"), idCliente);
		// Person 1 is given tramitar S so it can belong to the routing unit made below.
		chamar(put("/pessoa/1"), "{\"pessoa\":{\"codigo\":1,\"tramitar\":\"S\",\"supervisor\":\"N\",\"fiscal\":\"N\"}}");
		chamar(put("/local/1"), "{\"local\":{\"codigo\":1,\"exercicio\":2026,\"ativo\":\"S\"}}");
		// Creates the unit "Protocolo" in local 1, with person 1 as a member of tipo 1.
		chamar(post("/local-tramitacao"), "{\"localTramitacao\":{\"ativo\":\"S\",\"nome\":\"Protocolo\",\"cep\":\"\",\"rua\":\"\",\"numero\":\"\",\"complemento\":\"\","
				+ "\"bairro\":\"\",\"telefone\":\"\",\"celular\":\"\",\"email\":\"\",\"idLocal\":1},\"localTramitacaoPessoas\":[{\"codigo\":1,\"tipo\":1}]}");
		// The client is new, so the first row of the listing is the unit just made.
		idLocal = json(get("/local-tramitacao")).getAsJsonArray("data").get(0).getAsJsonObject().get("idLocalTramitacao").getAsString();
	}

	/**
	 * Builds a process-type body with two stages: INICIAL (sequence 1), limited to idLocal and
	 * allowing attachments and signing, and FINAL (sequence 2), open to all units. The text in
	 * extra is pasted raw at the start of the type object, so it must end in a comma, for example
	 * "\"codigo\":1,". grupos must be a raw JSON array.
	 */
	private String tipo(String extra, String nome, String interno, String grupos) {
		return "{\"tipoFluxoProcesso\":{" + extra + "\"ativo\":\"S\",\"tipoProcesso\":\"" + nome + "\",\"instrucao\":\"Preencha\",\"interno\":\"" + interno
				+ "\",\"tipoCaracteristica\":\"GERAL\",\"sigiloso\":\"N\"},\"etapasProcesso\":["
				+ "{\"fase\":\"Abertura\",\"nome\":\"Protocolo\",\"tempoMinimo\":1,\"tempoMaximo\":5,\"etapa\":\"INICIAL\",\"todosLocais\":\"N\",\"sequencia\":1,"
				+ "\"anexarArquivo\":\"S\",\"obrigaAnexo\":\"N\",\"permiteAssinatura\":\"S\",\"listaLocais\":[{\"idLocalTramitacao\":\"" + idLocal + "\"}]},"
				+ "{\"fase\":\"Fim\",\"nome\":\"Arquivo\",\"tempoMinimo\":1,\"tempoMaximo\":5,\"etapa\":\"FINAL\",\"todosLocais\":\"S\",\"sequencia\":2}],"
				+ "\"gruposTipoFluxoProcesso\":" + grupos + "}";
	}

	@Test
	void tipoInternoComEtapasTipoDeArquivoEVersoes() throws Exception {
		// The posted accepted-format code 2 is expected to come back in the listing as ".pdf".
		assertTrue(chamar(post("/tipo-arquivo"), "{\"tipoArquivo\":{\"tipoArquivo\":\"Ofício\",\"formatoAceito\":2}}").contains("SUCESSO"));
		JsonObject tipoArquivo = json(get("/tipo-arquivo")).getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals(".pdf", tipoArquivo.get("formatoAceito").getAsString());
		String idTipoArquivo = tipoArquivo.get("idTipoArquivo").getAsString();

		// A body whose only stage is FINAL must be refused for lacking an initial stage.
		String semInicial = chamar(post("/tipo-fluxo-processo"), "{\"tipoFluxoProcesso\":{\"ativo\":\"S\",\"tipoProcesso\":\"Sem início\",\"instrucao\":\"x\","
				+ "\"interno\":\"S\",\"tipoCaracteristica\":\"GERAL\"},\"etapasProcesso\":[{\"fase\":\"Fim\",\"nome\":\"Arquivo\",\"tempoMinimo\":1,"
				+ "\"tempoMaximo\":5,\"etapa\":\"FINAL\",\"todosLocais\":\"S\",\"sequencia\":1}]}");
		assertTrue(semInicial.contains("Etapa inicial é obrigatório."), semInicial);

		assertTrue(chamar(post("/tipo-fluxo-processo"), tipo("\"idTipoArquivo\":\"" + idTipoArquivo + "\",", "Requerimento", "S", "[]")).contains("SUCESSO"));
		String id = json(get("/tipo-fluxo-processo")).getAsJsonArray("data").get(0).getAsJsonObject().get("idTipoFluxoProcesso").getAsString();
		JsonArray etapas = json(get("/tipo-fluxo-processo/" + id)).getAsJsonArray("etapasProcesso");
		assertEquals(2, etapas.size());
		JsonObject inicial = etapas.get(0).getAsJsonObject();
		assertEquals(idLocal, inicial.getAsJsonArray("listaLocais").get(0).getAsJsonObject().get("idLocalTramitacao").getAsString());
		assertEquals("S", inicial.get("permiteAssinatura").getAsString());

		// Posting the same type with codigo 1 creates a second version of that type rather than a
		// new type.
		assertTrue(chamar(post("/tipo-fluxo-processo"), tipo("\"codigo\":1,", "Requerimento", "S", "[]")).contains("SUCESSO"));
		// The version list is keyed by type code 1 and by the idCliente read from the saved type.
		// It is parsed as an array, which the json helper cannot do.
		JsonArray versoes = JsonParser.parseString(chamar(get("/tipo-fluxo-processo/lista-versao/1/" + json(get("/tipo-fluxo-processo/" + id))
				.getAsJsonObject("tipoFluxoProcesso").get("idCliente").getAsString()), null)).getAsJsonArray();
		assertEquals("1", versoes.get(0).getAsJsonObject().get("texto").getAsString());
		// The newest version, 2, is the one marked active.
		assertEquals("2 - Ativa", versoes.get(1).getAsJsonObject().get("texto").getAsString());

		// The attachment type is referenced by the process type, so deleting it must fail with the
		// in-use message.
		assertTrue(chamar(delete("/tipo-arquivo/" + idTipoArquivo), null).contains("Tipo de arquivo está sendo utilizado no Tipo e Fluxo do Processo."));
	}

	@Test
	void tipoExternoNoGrupoEServicoQueSegueAVersaoAtiva() throws Exception {
		// An external type (interno N) posted with an empty group list is refused.
		assertTrue(chamar(post("/tipo-fluxo-processo"), tipo("", "Alvará", "N", "[]")).contains("Grupo de tipo e fluxo do processo é obrigatório."));
		String grupo = "Licenças " + UUID.randomUUID();
		assertTrue(chamar(post("/tipo-fluxo-processo/grupo-tipo-fluxo"), "{\"grupoTipoFluxoProcesso\":{\"nome\":\"" + grupo + "\",\"mostrarGrupo\":\"S\"}}").contains("SUCESSO"));
		// Code 1 is expected to be the group just created, because the client is new for each
		// test.
		assertTrue(chamar(post("/tipo-fluxo-processo"), tipo("", "Alvará", "N", "[{\"codigo\":1}]")).contains("SUCESSO"));
		JsonObject externo = json(get("/tipo-fluxo-processo/grupo-tipo-fluxo/tipos-fluxos")).getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals(grupo, externo.getAsJsonArray("gruposTiposFluxos").get(0).getAsJsonObject().get("nome").getAsString());
		String versao1 = externo.get("idTipoFluxoProcesso").getAsString();
		// the client has no parameters yet: its group is shown without an icon
		String idGrupo = externo.getAsJsonArray("gruposTiposFluxos").get(0).getAsJsonObject().get("id").getAsString();
		assertEquals(grupo, json(get("/tipo-fluxo-processo/grupo-tipo-fluxo/" + idGrupo)).getAsJsonObject("grupoTipoFluxoProcesso").get("nome").getAsString());
		// The portal listing is addressed by the client id in the path and returns an array of
		// groups.
		assertEquals(grupo, JsonParser.parseString(chamar(get("/abertura-processo/grupo-tipo-fluxo/" + idCliente), null)).getAsJsonArray().get(0).getAsJsonObject()
				.getAsJsonObject("grupoTipoFluxoProcesso").get("nome").getAsString());

		assertTrue(chamar(post("/tipo-externo"), "{\"tipo\":{\"idTipoFluxoProcesso\":\"" + versao1 + "\",\"nome\":\"Pedir alvará\",\"descricao\":\"Alvará de funcionamento\","
				+ "\"icone\":\"fa-file\",\"ativo\":\"S\"}}").contains("SUCESSO"));
		// The service is tied to version 1 through idTipoFluxoProcesso.
		String idServico = json(get("/tipo-externo")).getAsJsonArray("data").get(0).getAsJsonObject().get("idTipoProcessoExterno").getAsString();
		assertEquals(versao1, json(get("/tipo-externo/" + idServico)).getAsJsonObject("tipo").get("idTipoFluxoProcesso").getAsString());

		assertTrue(chamar(post("/tipo-fluxo-processo"), tipo("\"codigo\":1,", "Alvará", "N", "[{\"codigo\":1}]")).contains("SUCESSO"));
		// Reads version 2 of type code 1, which the post above just created.
		String versao2 = json(get("/tipo-fluxo-processo/versao/1/2")).getAsJsonObject("tipoFluxoProcesso").get("id").getAsString();
		// After the new version is saved, the service points at version 2 instead of version 1.
		assertEquals(versao2, json(get("/tipo-externo/" + idServico)).getAsJsonObject("tipo").get("idTipoFluxoProcesso").getAsString());
	}
}
