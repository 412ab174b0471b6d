/*
 * Tests the client parameter endpoints. A full parameter record is saved for a new client and its
 * values are read back through narrower endpoints. An invalid size and a missing folder are
 * reported together in one answer, and nothing is stored. The access key is regenerated, and a
 * backup is generated, listed and downloaded. parametro builds the record as JSON from four
 * varying values, with the rest fixed.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** The client's parameters and its integration key; the database backup through ParametroRest. */
class ParametroRestTest extends ContextoDoProgramaTest {

	/**
	 * Sends the given token as the whole Authorization header and attaches a JSON body only when
	 * corpo is not null. The body text is returned whatever the status.
	 */
	private String chamar(MockHttpServletRequestBuilder pedido, String token, String corpo) throws Exception {
		if (corpo != null) {
			pedido.contentType(MediaType.APPLICATION_JSON).content(corpo);
		}
		return mockMvc.perform(pedido.header("Authorization", token)).andReturn().getResponse().getContentAsString();
	}

	private static JsonObject json(String texto) {
		return JsonParser.parseString(texto).getAsJsonObject();
	}

	/** Saving a parameter writes its file folder into every client's row: keep the one in use. */
	private String diretorioEmUso() throws Exception {
		// Reads as the plain admin client, not the new one. When that client has no folder, a
		// fresh temporary directory is used instead.
		JsonObject parametro = json(chamar(get("/parametro"), token("admin", "admin"), null)).getAsJsonObject("parametro");
		return parametro.get("diretorioArquivo").isJsonNull() ? Files.createTempDirectory("arquivos").toString()
				: parametro.get("diretorioArquivo").getAsString();
	}

	/**
	 * A null diretorio is written as JSON null rather than as a quoted string, and tamanho is sent
	 * as a string so that a non-number can be posted. The fixed upload count 3 and deadline 7 are
	 * the values the first test reads back.
	 */
	private String parametro(String tamanho, String diretorio, String backup, String artigo) {
		return "{\"parametro\":{\"tamanhoMaximoArquivo\":\"" + tamanho + "\",\"diretorioArquivo\":" + (diretorio == null ? "null" : "\"" + diretorio + "\"")
				+ ",\"localBackup\":\"" + backup + "\",\"justificarUrgencia\":true,\"aceiteEletronico\":false,\"aberturaWeb\":false,\"obrigaLoginCidadao\":false,"
				+ "\"permiteAcessoSuplenteMesaVirtual\":false,\"permiteSigiloParcial\":false,\"regraVisualizacaoFiscal\":false,\"tramitaEntreEntidades\":false,"
				+ "\"possuiModulo156\":false,\"imprimirFichaAgruparPorOcorrencia\":false,\"quantidadeArquivosSimultaneosUpload\":3,"
				+ "\"prazoEmDiasParaRequerenteExternoTramitar\":7,\"artigoDecretoAssinatura\":\"" + artigo + "\"}}";
	}

	@Test
	void cadastraAlteraEGeraNovaChaveDeAcesso() throws Exception {
		String token = TokenDeClienteNovo.de(token("admin", "admin"));
		String diretorio = diretorioEmUso();
		// A size of 15 is read back as tamanhoAnexo 15.
		assertTrue(chamar(post("/parametro"), token, parametro("15", diretorio, "/tmp", "Art. 2 do Decreto 7")).contains("SUCESSO"));
		JsonObject limites = json(chamar(get("/parametro/limites-anexo"), token, null));
		assertEquals(15, limites.get("tamanhoAnexo").getAsInt());
		assertEquals(3, limites.get("maxArquivosSimultaneosUpload").getAsInt());
		assertEquals("true", chamar(get("/parametro/requer-justificativa-urgencia"), token, null));
		// The deadline of 7 is read through the process endpoint and comes back as bare text.
		assertEquals("7", chamar(get("/processo/parametro/prazo-resposta-requerente"), token, null));

		JsonObject salvo = json(chamar(get("/parametro"), token, null)).getAsJsonObject("parametro");
		// The id of the stored record addresses the update.
		String id = salvo.get("id").getAsString();
		assertTrue(chamar(put("/parametro/" + id), token, parametro("12", diretorio, "/tmp", "Art. 3 do Decreto 8")).contains("SUCESSO"));
		assertEquals("12", chamar(get("/parametro/tamanho-anexo"), token, null));
		assertEquals("Art. 3 do Decreto 8", json(chamar(get("/parametro/buscar-artigo-decreto-vigente"), token, null)).get("descricao").getAsString());

		// The key is taken before regeneration. The put returns the record with the new key, and a
		// later read shows that key stored.
		String chave = salvo.get("chaveDeAcesso").getAsString();
		String nova = json(chamar(put("/parametro/alterar-chave"), token, null)).getAsJsonObject("parametro").get("chaveDeAcesso").getAsString();
		assertNotEquals(chave, nova);
		assertEquals(nova, json(chamar(get("/parametro"), token, null)).getAsJsonObject("parametro").get("chaveDeAcesso").getAsString());
	}

	@Test
	void recusaTamanhoQueNaoENumeroEDiretorioVazio() throws Exception {
		String token = TokenDeClienteNovo.de(token("admin", "admin"));
		// Both errors come back in the same answer, so validation goes on past the first one.
		String resposta = chamar(post("/parametro"), token, parametro("muito", null, "/tmp", "Art. 1"));
		assertTrue(resposta.contains("Tamanho máximo de upload não é um número valido."), resposta);
		assertTrue(resposta.contains("Diretório de arquivos é obrigatório."), resposta);
		// A null id on read shows that the refused post stored nothing.
		assertTrue(json(chamar(get("/parametro"), token, null)).getAsJsonObject("parametro").get("id").isJsonNull());
	}

	@Test
	void geraListaEBaixaOBackup() throws Exception {
		String token = TokenDeClienteNovo.de(token("admin", "admin"));
		// A new temporary folder serves as localBackup, so the list holds only this backup and
		// index 0 is the one just generated.
		Path pasta = Files.createTempDirectory("backup");
		chamar(post("/parametro"), token, parametro("10", diretorioEmUso(), pasta.toString(), "Art. 1"));
		String gerado = chamar(post("/parametro/gerar-backup"), token, null);
		assertTrue(gerado.contains("Backup gerado: backup eProcessos "), gerado);
		String nome = JsonParser.parseString(chamar(get("/parametro/listar-backup"), token, null)).getAsJsonArray().get(0).getAsString();
		JsonObject baixado = json(chamar(get("/parametro/download-backup").param("nomeArquivo", nome), token, null));
		assertEquals(nome, baixado.get("nome").getAsString());
		// The anexo field is Base64, and its decoded length must equal the size of the file in the
		// backup folder.
		assertEquals(Files.size(pasta.resolve(nome)), java.util.Base64.getDecoder().decode(baixado.get("anexo").getAsString()).length);
		// A name that climbs out with ../ and back into the same folder is answered with an empty
		// body.
		assertEquals("", chamar(get("/parametro/download-backup").param("nomeArquivo", "../" + pasta.getFileName() + "/" + nome), token, null));
	}
}
