package br.com.seltebex.tramitacaoprocesso.view.integracao;

import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.conectar;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.executar;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.garantirParametro;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.garantirPessoa;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.linha;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;

import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Base64;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Another system lays a PDF on a folder of the virtual desk for a server to sign, with the
 * client's access key, as a file part (by SCP operator) or as base64 (by operator CPF), and reads
 * it back.
 */
class TramitacaoProcessoDocumentoRestTest extends ContextoDoProgramaTest {

	private static final byte[] PDF = ("%PDF-1.4\n1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n2 0 obj\n<< /Type /Pages /Kids [] /Count 0 >>\nendobj\n"
			+ "trailer\n<< /Root 1 0 R >>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);

	@Test
	void cadastraELeDocumentoParaAssinatura() throws Exception {
		garantirParametro(mockMvc, token("admin", "admin"));
		// The admin is both the SCP operator and the server (of entity 1, the client's) who signs.
		String codigoAdmin = garantirPessoa(ID_CLIENTE, "52998224725", "ADMINISTRADOR LOCAL", "admin@exemplo.local")[0];
		int numero = 100_000_000 + (int) (Math.random() * 900_000_000);
		String pasta = UUID.randomUUID().toString();
		String local = UUID.randomUUID().toString();
		String chave;
		try (Connection scp = conectar("2"); Connection banco = conectar("")) {
			executar(scp, "INSERT INTO SERVIDOR (IDSERVIDOR, MATRICULA, CODENTIDADE, CODPESSOA) VALUES (?, ?, 1, ?)", numero, numero, Integer.valueOf(codigoAdmin));
			executar(scp, "INSERT INTO OPERADOR (IDOPERADOR, IDPARTESISTEMA, CODPESSOA, DATACRIACAO, DATAATUALIZACAO, DATAULTIMASENHA, LOGIN, FLAGINICIALIZADORSISTEMA, PODELOGAR, "
					+ "LOGADO, NOME, SENHA) VALUES (?, 1, ?, NOW(), NOW(), NOW(), 'admin', 'N', 'S', 'N', 'ADMINISTRADOR LOCAL', '-')", numero, Integer.valueOf(codigoAdmin));
			executar(scp, "INSERT INTO OPERADORENTIDADE (IDOPERADOR, CODENTIDADE) VALUES (?, 1)", numero);
			executar(banco, "INSERT INTO LOCALTRAMITACAO (IDLOCALTRAMITACAO, IDCLIENTE, CODIGO, ATIVO, NOME, IDUSUARIOCRIADOR, DATACRIACAO) SELECT ?, ?, COALESCE(MAX(CODIGO), 0) + 1, 'S', 'Contabilidade', ?, NOW() "
					+ "FROM LOCALTRAMITACAO WHERE IDCLIENTE = ?", local, ID_CLIENTE, local, ID_CLIENTE);
			String gaveta = UUID.randomUUID().toString();
			executar(banco, "INSERT INTO MESAVIRTUALGAVETA (IDMESAVIRTUALGAVETA, IDCLIENTE, NOME, COR, IDUSUARIOCRIADOR, DATACRIACAO) VALUES (?, ?, 'Integração', '#000', ?, NOW())",
					gaveta, ID_CLIENTE, gaveta);
			executar(banco, "INSERT INTO MESAVIRTUALPASTA (IDMESAVIRTUALPASTA, IDMESAVIRTUALGAVETA, NOME, COR, IDUSUARIOCRIADOR, DATACRIACAO) VALUES (?, ?, 'Contratos', '#000', ?, NOW())",
					pasta, gaveta, gaveta);
			chave = linha(banco, "SELECT CHAVEDEACESSO FROM PARAMETRO WHERE IDCLIENTE = ?", ID_CLIENTE)[0];
		}
		String documento = "\"nome\":\"Contrato " + numero + "\",\"idLocalTramitacao\":\"" + local + "\",\"idMesaVirtualPasta\":\"" + pasta + "\",\"origem\":\"SCP\",\"assinantes\":[{\"matricula\":" + numero + "}]";

		String resposta = mockMvc.perform(multipart("/integracao/documentos/" + chave)
				.file(new MockMultipartFile("documento", "", MediaType.APPLICATION_JSON_VALUE, ("{\"idOperador\":" + numero + ",\"observacao\":\"Assinar ate sexta\"," + documento + "}").getBytes(StandardCharsets.UTF_8)))
				.file(new MockMultipartFile("arquivo", "contrato.pdf", MediaType.APPLICATION_PDF_VALUE, PDF)))
				.andExpect(jsonPath("$.esMensagens.mensagens[0].tipo").value("SUCESSO")).andReturn().getResponse().getContentAsString();
		String idDocumento = JsonPath.read(resposta, "$.idDocumento");
		try (Connection banco = conectar("")) {
			assertEquals("Assinar ate sexta", linha(banco, "SELECT DESCRICAO FROM DOCUMENTOOBSERVACAO WHERE IDDOCUMENTO = ?", idDocumento)[0]);
		}
		mockMvc.perform(get("/integracao/documentos/" + chave + "/" + idDocumento)).andExpect(jsonPath("$.situacao").value("ENCAMINHADO_ASSINATURA"))
				.andExpect(jsonPath("$.assinantes[0].matricula").value(numero)).andExpect(jsonPath("$.assinantes[0].assinado").value(false));

		String base64 = "{\"idProcesso\":\"" + UUID.randomUUID() + "\",\"cpfOperador\":\"52998224725\",\"arquivoPDF\":\"data:application/pdf;base64,"
				+ Base64.getEncoder().encodeToString(PDF) + "\"," + documento + "}";
		mockMvc.perform(put("/integracao/documentos/" + chave).contentType(MediaType.APPLICATION_JSON).content(base64))
				.andExpect(jsonPath("$.esMensagens.mensagens[0].tipo").value("SUCESSO")).andExpect(jsonPath("$.idDocumento").isNotEmpty());
		// The same process of the other system again: the document is not laid a second time.
		mockMvc.perform(put("/integracao/documentos/" + chave).contentType(MediaType.APPLICATION_JSON).content(base64))
				.andExpect(jsonPath("$.esMensagens.mensagens[0].mensagem").value("Documento já enviado."));
		mockMvc.perform(put("/integracao/documentos/" + UUID.randomUUID()).contentType(MediaType.APPLICATION_JSON).content(base64))
				.andExpect(jsonPath("$.esMensagens.mensagens[0].mensagem").value("Chave de acesso inválida."));
	}
}
