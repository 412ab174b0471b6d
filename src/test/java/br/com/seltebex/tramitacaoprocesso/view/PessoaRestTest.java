/*
 * Tests the person endpoints under the plain admin token set before each test. An external signer
 * with a new CPF is posted, read back by CPF and in the list, and checked in the SCP Web data
 * through BancoDeTeste. It is then updated with its e-mail flag, and a second signer with another
 * CPF is refused for reusing the e-mail. The second test creates such a person, then grants and
 * removes roles through the permission endpoints, checking the person's flags and the filtered
 * user list each time.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import br.com.seltebex.tramitacaoprocesso.BancoDeTeste;
import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * An external signer, a person of the SCP database (database 2), sent to the SCP Web stand-in
 * and registered in the program's own (database 1); the roles given to and taken from a person.
 */
class PessoaRestTest extends ContextoDoProgramaTest {

	/**
	 * Set before each test and sent by chamar as the whole Authorization header.
	 */
	private String token;

	@BeforeEach
	void clienteNovo() throws Exception {
		token = token("admin", "admin");
	}

	private String chamar(MockHttpServletRequestBuilder pedido, String corpo) throws Exception {
		if (corpo != null) {
			pedido.contentType(MediaType.APPLICATION_JSON).content(corpo);
		}
		return mockMvc.perform(pedido.header("Authorization", token)).andReturn().getResponse().getContentAsString();
	}

	/**
	 * Builds a natural-person record. cpf and email vary, so each call names a different signer
	 * unless a test repeats them on purpose.
	 */
	private String assinante(String cpf, String email) {
		return "{\"pessoa\":{\"tipo\":\"FISICA\",\"cpfCnpj\":\"" + cpf + "\",\"nome\":\"ASSINANTE EXTERNO\",\"email\":\"" + email + "\","
				+ "\"cep\":\"80000000\",\"numero\":\"10\",\"bairro\":\"Centro\",\"cidade\":\"CURITIBA\",\"uf\":\"PR\"}}";
	}

	@Test
	void assinanteExternoNoScpENoPrograma() throws Exception {
		// A new CPF for each run, so the create is not taken for an existing signer.
		String cpf = BancoDeTeste.cpfNovo();
		String email = UUID.randomUUID() + "@exemplo.local";
		JsonObject criado = JsonParser.parseString(chamar(post("/pessoa/pessoa-externa"), assinante(cpf, email))).getAsJsonObject();
		assertTrue(criado.toString().contains("SUCESSO"), criado.toString());
		// The code returned on creation is the key checked in both databases.
		int codigo = criado.getAsJsonObject("pessoa").get("codigo").getAsInt();

		JsonObject achado = JsonParser.parseString(chamar(get("/pessoa/pessoa-externa/" + cpf), null)).getAsJsonObject();
		assertEquals(codigo, achado.getAsJsonObject("pessoa").get("codigo").getAsInt());
		// A new external signer is stored with tramitar N and a bloqueioPFAutonomo value of 0.
		assertEquals("N", achado.getAsJsonObject("pessoa").get("tramitar").getAsString());
		assertEquals(0, achado.getAsJsonObject("parametrosBloqueio").getAsJsonObject("bloqueioPFAutonomo").get("valor").getAsInt());
		assertTrue(chamar(get("/pessoa/pessoa-externa"), null).contains(cpf));
		assertEquals(codigo, BancoDeTeste.pessoaNoScpWeb(cpf).get("codigo").getAsInt());

		// replaceAll with }$ replaces only the final closing brace, adding atualizarEmailSCP
		// inside the outer object. Posting the same CPF again updates the signer rather than
		// creating a new one.
		String alterado = assinante(cpf, email).replace("ASSINANTE EXTERNO", "ASSINANTE ALTERADO").replaceAll("}$", ",\"atualizarEmailSCP\":true}");
		assertTrue(chamar(post("/pessoa/pessoa-externa"), alterado).contains("SUCESSO"));
		// Code and name are joined so one assertion checks both, and the code must be unchanged
		// after the update.
		assertEquals(codigo + " ASSINANTE ALTERADO", BancoDeTeste.pessoaNoScpWeb(cpf).get("codigo").getAsInt() + " " + BancoDeTeste.pessoaNoScpWeb(cpf).get("nome").getAsString());

		// A new CPF with an e-mail that is already registered is refused.
		String repetido = chamar(post("/pessoa/pessoa-externa"), assinante(BancoDeTeste.cpfNovo(), email));
		assertTrue(repetido.contains("Já existe um assinante cadastrado com o e-mail: " + email), repetido);
	}

	@Test
	void papelDadoETiradoDaPessoa() throws Exception {
		String cpf = BancoDeTeste.cpfNovo();
		int codigo = JsonParser.parseString(chamar(post("/pessoa/pessoa-externa"), assinante(cpf, UUID.randomUUID() + "@exemplo.local")))
				.getAsJsonObject().getAsJsonObject("pessoa").get("codigo").getAsInt();
		// The role endpoints take the persons as a data list of codes.
		String pessoas = "{\"data\":[{\"codigo\":" + codigo + "}]}";

		// Granting FISCAL with comLiberacao S also sets tramitar to S.
		assertTrue(chamar(put("/permissao-papel-usuario/atualizar-usuarios").param("comLiberacao", "S").param("papel", "FISCAL"), pessoas).contains("SUCESSO"));
		JsonObject pessoa = JsonParser.parseString(chamar(get("/pessoa/" + codigo), null)).getAsJsonObject().getAsJsonObject("pessoa");
		assertEquals("S", pessoa.get("fiscal").getAsString());
		assertEquals("S", pessoa.get("tramitar").getAsString());
		assertTrue(chamar(get("/permissao-papel-usuario/listar-usuarios").param("comLiberacao", "S").param("papel", "FISCAL"), null).contains(cpf));

		// Removing TRAMITAR with comLiberacao N clears fiscal as well, so the person drops out of
		// the FISCAL list.
		chamar(put("/permissao-papel-usuario/atualizar-usuarios").param("comLiberacao", "N").param("papel", "TRAMITAR"), pessoas);
		pessoa = JsonParser.parseString(chamar(get("/pessoa/" + codigo), null)).getAsJsonObject().getAsJsonObject("pessoa");
		assertEquals("N", pessoa.get("fiscal").getAsString());
		assertEquals("N", pessoa.get("tramitar").getAsString());
		assertFalse(chamar(get("/permissao-papel-usuario/listar-usuarios").param("comLiberacao", "S").param("papel", "FISCAL"), null).contains(cpf));
	}
}
