/*
 * Checks document models and form models over REST. Each test gets a token from
 * TokenDeClienteNovo.de, made fresh in @BeforeEach, so lists start empty and the first entry read
 * is the one just created. Document models must have a unique description and are saved, changed
 * and deleted. Form models carry ordered questions, some with options, must have a unique title,
 * and appear in the active form list. They are also found by code within the logged-in client,
 * even when another client's template has the same code.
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

/** Document models and form models, in a client of its own. */
class ModeloRestTest extends ContextoDoProgramaTest {

	/**
	 * Reassigned inside the form test to send requests as a second client, then restored; chamar
	 * always reads this field.
	 */
	private String token;

	@BeforeEach
	void clienteNovo() throws Exception {
		token = TokenDeClienteNovo.de(token("admin", "admin"));
	}

	private String chamar(MockHttpServletRequestBuilder pedido, String corpo) throws Exception {
		if (corpo != null) {
			pedido.contentType(MediaType.APPLICATION_JSON).content(corpo);
		}
		return mockMvc.perform(pedido.header("Authorization", token)).andReturn().getResponse().getContentAsString();
	}

	private JsonObject json(MockHttpServletRequestBuilder pedido) throws Exception {
		return JsonParser.parseString(chamar(pedido, null)).getAsJsonObject();
	}

	@Test
	void modeloDeDocumentoComDescricaoUnica() throws Exception {
		String modelo = "{\"modelo\":{\"descricao\":\"Ofício\",\"modelo\":\"<p>Processo #NRPROCESSO</p>\"}}";
		assertTrue(chamar(post("/modelo-doc"), modelo).contains("SUCESSO"));
		// The same JSON is posted twice, and the second post is refused because of its
		// description.
		assertTrue(chamar(post("/modelo-doc"), modelo).contains("Já existe um modelo de documento com essa descrição."));
		String id = json(get("/modelo-doc")).getAsJsonArray("data").get(0).getAsJsonObject().get("idModeloDoc").getAsString();

		// The body repeats the id that is in the path.
		chamar(put("/modelo-doc/" + id), "{\"modelo\":{\"id\":\"" + id + "\",\"codigo\":1,\"descricao\":\"Ofício\",\"modelo\":\"<p>#DSPROCESSO</p>\"}}");
		assertEquals("<p>#DSPROCESSO</p>", json(get("/modelo-doc/" + id)).getAsJsonObject("modelo").get("modelo").getAsString());
		assertTrue(chamar(delete("/modelo-doc/" + id), null).contains("SUCESSO"));
		assertEquals(0, json(get("/modelo-doc")).get("totalCount").getAsInt());
	}

	@Test
	void modeloDeFormularioComPerguntasEOpcoes() throws Exception {
		String titulo = "Cadastro " + UUID.randomUUID();
		String formulario = "{\"modeloFormulario\":{\"titulo\":\"" + titulo + "\",\"descricao\":\"Dados\",\"ativo\":\"S\"},\"perguntasFormulario\":["
				+ "{\"ordem\":1,\"descricao\":\"Nome?\",\"obrigatorio\":true,\"tipo\":\"TEXTBOX\"},"
				+ "{\"ordem\":2,\"descricao\":\"Turno?\",\"obrigatorio\":false,\"tipo\":\"DROPDOWN\",\"opcoes\":[{\"codigo\":1,\"descricao\":\"Manhã\"},{\"codigo\":2,\"descricao\":\"Tarde\"}]}]}";
		assertTrue(chamar(post("/modelo-formulario"), formulario).contains("SUCESSO"));
		// The same JSON posted again is refused because of its title.
		assertTrue(chamar(post("/modelo-formulario"), formulario).contains("Já existe um modelo de formulário com esse título."));

		String id = json(get("/modelo-formulario")).getAsJsonArray("data").get(0).getAsJsonObject().get("idModeloFormulario").getAsString();
		JsonArray perguntas = json(get("/modelo-formulario/" + id)).getAsJsonArray("perguntasFormulario");
		assertEquals(2, perguntas.size());
		JsonObject turno = perguntas.get(1).getAsJsonObject();
		assertEquals("DROPDOWN", turno.get("tipo").getAsString());
		// Options keep the order they were sent in, so index 1 is the second option.
		assertEquals("Tarde", turno.getAsJsonArray("opcoes").get(1).getAsJsonObject().get("descricao").getAsString());
		// As the client's only active form, it is the first entry of the active list.
		assertEquals(titulo, JsonParser.parseString(chamar(get("/tipo-fluxo-processo/lista-modelo-form-ativo"), null)).getAsJsonArray()
				.get(0).getAsJsonObject().get("texto").getAsString());

		// another client's first template has the same code
		String meuToken = token;
		// TokenDeClienteNovo.de is given the current token to get a second client's token. The
		// original is kept in meuToken and put back, so the lookup by code 1 runs as the first
		// client.
		token = TokenDeClienteNovo.de(token);
		assertTrue(chamar(post("/modelo-formulario"), formulario.replace(titulo, "Outro " + titulo)).contains("SUCESSO"));
		token = meuToken;
		// Each client's first template is expected to have code 1, so a matching title shows that
		// the lookup stayed within the logged-in client.
		assertEquals(titulo, json(get("/modelo-formulario/buscar-por-codigo/1")).getAsJsonObject("modeloFormulario").get("titulo").getAsString());
	}
}
