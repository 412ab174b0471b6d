/*
 * Exercises the routing-unit endpoints under the plain admin token. Before each test, the SCP
 * person 1 is set to forward and SCP unit 1 for year 2026 is enabled, so the tests can use them.
 * One test checks that unit; another creates a routing unit that needs a responsible person,
 * writes a unit and a group with the same codes under random client ids straight to the database,
 * and checks that linking by code still picks this client's rows; the last asks for CSV and PDF
 * reports. chamar returns the whole response so that content type and bytes can be checked.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.local.grupo.GrupoLocalTramitacaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.local.grupo.GrupoLocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The SCP unit enabled for the client; a routing unit with its responsible person and a
 * group of units, found by their codes while another client holds the same codes; the reports
 * of units and people.
 */
class LocalTramitacaoRestTest extends ContextoDoProgramaTest {

	private String token;

	private MockHttpServletResponse chamar(MockHttpServletRequestBuilder pedido, String corpo) throws Exception {
		if (corpo != null) {
			pedido.contentType(MediaType.APPLICATION_JSON).content(corpo);
		}
		// The header comes from the token field, so pessoaEUnidadeDoScp must have run first. The
		// response is returned unread.
		return mockMvc.perform(pedido.header("Authorization", token)).andReturn().getResponse();
	}

	private JsonObject json(MockHttpServletRequestBuilder pedido, String corpo) throws Exception {
		return JsonParser.parseString(chamar(pedido, corpo).getContentAsString()).getAsJsonObject();
	}

	/** The SCP example person 1 may forward, and the SCP example unit 1 (year 2026) is enabled. */
	@BeforeEach
	void pessoaEUnidadeDoScp() throws Exception {
		token = token("admin", "admin");
		// The answers to these two put calls are not checked. Later assertions depend on them,
		// such as unit 1 being listed as active and person 1 being accepted in local().
		chamar(put("/pessoa/1"), "{\"pessoa\":{\"codigo\":1,\"tramitar\":\"S\",\"supervisor\":\"N\",\"fiscal\":\"N\"}}");
		chamar(put("/local/1"), "{\"local\":{\"codigo\":1,\"exercicio\":2026,\"ativo\":\"S\"}}");
	}

	/**
	 * Builds routing-unit JSON tied to SCP unit 1 and person 1, where tipoDaPessoa is that
	 * person's role in the unit. The test shows that type 1 counts as responsible, while type 2
	 * alone is refused.
	 */
	private String local(String nome, int tipoDaPessoa) {
		return "{\"localTramitacao\":{\"ativo\":\"S\",\"nome\":\"" + nome + "\",\"cep\":\"80000000\",\"rua\":\"Rua A\",\"numero\":\"1\","
				+ "\"complemento\":\"\",\"bairro\":\"Centro\",\"estado\":\"PR\",\"telefone\":\"\",\"celular\":\"\",\"email\":\"\",\"idLocal\":1},"
				+ "\"localTramitacaoPessoas\":[{\"codigo\":1,\"tipo\":" + tipoDaPessoa + "}],\"gruposLocalTramitacao\":[]}";
	}

	/**
	 * Writes the model straight to the database through the integration user's connection,
	 * bypassing the REST layer and the logged-in client. Only the two model types are handled; any
	 * other type fails the cast. If gravar throws, the commit is skipped, and try-with-resources
	 * still closes the connection. Returns the same model it was given.
	 */
	private static <T> T gravarDeOutroCliente(T modelo) {
		try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)) {
			conexao.beginTransaction();
			if (modelo instanceof LocalTramitacaoModel local) {
				new LocalTramitacaoDAO(conexao).gravar(local);
			} else {
				new GrupoLocalTramitacaoDAO(conexao).gravar((GrupoLocalTramitacaoModel) modelo);
			}
			conexao.commitTransaction();
		}
		return modelo;
	}

	@Test
	void unidadeDoScpHabilitadaParaOCliente() throws Exception {
		JsonObject local = json(get("/local/1"), null).getAsJsonObject("local");
		assertEquals("S", local.get("ativo").getAsString());
		assertEquals("PROTOCOLO GERAL", local.get("local").getAsString());
		// The list is matched as a raw substring, so the field order and the spacing of the
		// serialized JSON matter.
		assertTrue(chamar(get("/local-tramitacao/local"), null).getContentAsString().contains("\"codigo\":1,\"exercicio\":2026,\"local\":\"PROTOCOLO GERAL\",\"ativo\":\"S\""));
	}

	@Test
	void localComResponsavelEGrupoPorCodigo() throws Exception {
		// A random name makes the search by localDeTramitacao find only this unit, whatever other
		// units exist.
		String nome = "Setor " + UUID.randomUUID();
		// Person 1 with type 2 leaves the unit without a responsible person, so it is refused;
		// with type 1 the same unit is saved.
		assertTrue(chamar(post("/local-tramitacao"), local(nome, 2)).getContentAsString().contains("É obrigatório ter um responsável."));
		assertTrue(chamar(post("/local-tramitacao"), local(nome, 1)).getContentAsString().contains("SUCESSO"));
		JsonObject achado = json(get("/local-tramitacao/pesquisa").param("localDeTramitacao", nome), null).getAsJsonArray("data").get(0).getAsJsonObject();
		String id = achado.get("idLocalTramitacao").getAsString();
		// The code the server assigned is reused below for another client's unit.
		int codigo = achado.get("codigo").getAsInt();

		// Same code under a random client: creating the group by this code must link this client's
		// unit, not that one.
		LocalTramitacaoModel alheio = new LocalTramitacaoModel();
		alheio.setIdCliente(UUID.randomUUID());
		alheio.setCodigo(codigo);
		alheio.setAtivo(SimNao.S);
		alheio.setNome("Local de outro cliente");
		gravarDeOutroCliente(alheio);
		String grupo = "Grupo " + UUID.randomUUID();
		String criado = chamar(post("/local-tramitacao/grupo-local"), "{\"grupoLocalTramitacao\":{\"nome\":\"" + grupo + "\"},\"locaisTramitacao\":[{\"codigo\":" + codigo + "}]}").getContentAsString();
		assertTrue(criado.contains("SUCESSO"), criado);
		// Stays -1 if the combo has no entry with this group name. The combo lists texto and valor
		// pairs, where valor is the group code.
		int codigoGrupo = -1;
		for (JsonElement opcao : JsonParser.parseString(chamar(get("/local-tramitacao/grupo-local-tramitacao-combo"), null).getContentAsString()).getAsJsonArray()) {
			if (grupo.equals(opcao.getAsJsonObject().get("texto").getAsString())) {
				codigoGrupo = opcao.getAsJsonObject().get("valor").getAsInt();
			}
		}

		// A group with the same code under another random client, to show that the update below
		// resolves the code within the logged-in client.
		GrupoLocalTramitacaoModel grupoAlheio = new GrupoLocalTramitacaoModel();
		grupoAlheio.setIdCliente(UUID.randomUUID());
		grupoAlheio.setCodigo(codigoGrupo);
		grupoAlheio.setNome("Grupo de outro cliente");
		gravarDeOutroCliente(grupoAlheio);
		// The form read back is changed only in its group list, which names the group by code.
		JsonObject formulario = json(get("/local-tramitacao/" + id), null);
		formulario.add("gruposLocalTramitacao", JsonParser.parseString("[{\"codigo\":" + codigoGrupo + "}]"));
		// Sent back as read: its blank texts are null.
		String alterado = chamar(put("/local-tramitacao/" + id), formulario.toString()).getContentAsString();
		assertTrue(alterado.contains("SUCESSO"), alterado);

		JsonObject lido = json(get("/local-tramitacao/" + id), null);
		// The saved group resolves to this client's group name, not to the other client's group
		// with the same code, and the unit's person keeps type 1.
		assertEquals(grupo, lido.getAsJsonArray("gruposLocalTramitacao").get(0).getAsJsonObject().get("nome").getAsString());
		JsonObject pessoa = lido.getAsJsonArray("localTramitacaoPessoas").get(0).getAsJsonObject();
		assertEquals("MARIA DA SILVA", pessoa.get("nome").getAsString());
		assertEquals(1, pessoa.get("tipo").getAsInt());
	}

	@Test
	void relatoriosDeLocaisEPessoas() throws Exception {
		String nome = "Relatorio " + UUID.randomUUID();
		chamar(post("/local-tramitacao"), local(nome, 1));
		// The path segments choose the subject, the format and the level of detail. In the CSV,
		// fields are separated by semicolons, so the unit name is followed by its person's name.
		MockHttpServletResponse csv = chamar(post("/local-tramitacao/relatorio/LOCAL/CSV/DETALHADO"), "{}");
		assertEquals("text/csv", csv.getContentType());
		assertTrue(csv.getContentAsString().contains(nome + ";MARIA DA SILVA"));
		MockHttpServletResponse pdf = chamar(post("/local-tramitacao/relatorio/PESSOA/PDF/SIMPLES"), "{}");
		assertEquals("application/pdf", pdf.getContentType());
		// Only the first five bytes are decoded, which is enough for the %PDF header.
		assertTrue(new String(pdf.getContentAsByteArray(), 0, 5).startsWith("%PDF"));
	}
}
