package br.com.seltebex.tramitacaoprocesso.view.integracao;

import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.conectar;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.executar;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.linha;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.util.Base64;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

/**
 * Another system merges PDFs of a bidding (its attachments and its contracts', in database 2) in
 * the order of their sequencial into a new attachment of the bidding.
 */
class TramitacaoProcessoLicitacaoRestTest extends ContextoDoProgramaTest {

	@Test
	void concatenaAnexosEmNovoAnexoDaLicitacao() throws Exception {
		String[] novo;
		try (Connection scp = conectar("2")) {
			// One free number for the bidding, its attachment, the contract and its attachment.
			int id = Integer.parseInt(linha(scp, "SELECT MAX(n) + 1 FROM (SELECT MAX(CODLICITACAO) n FROM LICITACAO UNION ALL SELECT MAX(IDLICITACAOANEXO) FROM SCP55_LICITACAOANEXO "
					+ "UNION ALL SELECT MAX(IDCONTRATO) FROM CONTRATO UNION ALL SELECT MAX(IDCONTRATOANEXO) FROM SCP55_CONTRATOANEXO UNION ALL SELECT 0) t")[0]);
			executar(scp, "INSERT INTO LICITACAO (CODENTIDADE, EXERCICIO, CODTIPOLICITACAO, CODLICITACAO, CODTIPOAPURACAO, DESCRICAO, DATAEMISSAO, NATUREZAPROCEDIMENTO, "
					+ "NUMEROLICITACAOSIMAM, SITUACAO) VALUES (1, 2026, 1, ?, 1, ?, NOW(), 1, ?, 1)", id, new byte[] { 1 }, id);
			executar(scp, "INSERT INTO SCP55_LICITACAOANEXO (IDLICITACAOANEXO, CODLICITACAO, EXERCICIO, CODTIPOLICITACAO, CODENTIDADE, ARQUIVO, ORDEM, OPERADORCRIADOR, DATACRIACAO, "
					+ "OPERADORATUALIZADOR, DATAATUALIZACAO) VALUES (?, ?, 2026, 1, 1, ?, 1, 1, NOW(), 1, NOW())", id, id, pdf(1, 100));
			executar(scp, "INSERT INTO CONTRATO (IDCONTRATO, CODENTIDADE, SEQUENCIA, EXERCICIO, NUMERO, CODLICITACAO, INICIOVIGENCIA, FIMVIGENCIA, VALORCONTRATO, RECURSOSPROPRIOS, "
					+ "RECURSOSESTADUAIS, RECURSOSFEDERAIS, RECURSOSOPERACAOCREDITO, DATAASSINATURA) VALUES (?, 1, 1, 2026, ?, ?, NOW(), NOW(), 1, 1, 0, 0, 0, NOW())", id, id, id);
			executar(scp, "INSERT INTO SCP55_CONTRATOANEXO (IDCONTRATOANEXO, IDCONTRATO, ARQUIVO) VALUES (?, ?, lo_from_bytea(0, ?))", id, id, pdf(2, 200));
			String anexo = "{\"codEntidade\":1,\"exercicio\":2026,\"codLicitacao\":" + id + ",\"codTipoLicitacao\":1,\"ehPraPublicar\":true,\"operador\":1,\"arquivos\":["
					+ "{\"tabela\":\"SCP55_LICITACAOANEXO\",\"id\":" + id + ",\"sequencial\":2},{\"tabela\":\"SCP55_CONTRATOANEXO\",\"id\":" + id + ",\"sequencial\":1}]";
			mockMvc.perform(post("/integracao/licitacao/anexo").contentType(MediaType.APPLICATION_JSON).content(anexo + ",\"nomeArquivo\":\"Processo\"}"))
					.andExpect(status().isOk()).andExpect(jsonPath("$.retorno.idLicitacaoAnexo").value(id + 1));
			mockMvc.perform(post("/integracao/licitacao/anexo").contentType(MediaType.APPLICATION_JSON).content(anexo + "}"))
					.andExpect(status().isBadRequest()).andExpect(jsonPath("$.esMensagens.mensagens[0].mensagem").value("Nome arquivo não enviado"));
			novo = linha(scp, "SELECT ORDEM, ENCODE(ARQUIVO, 'base64') FROM SCP55_LICITACAOANEXO WHERE IDLICITACAOANEXO = ? AND CODLICITACAO = ?", id + 1, id);
		}
		assertEquals("2", novo[0]);
		try (PDDocument documento = Loader.loadPDF(Base64.getMimeDecoder().decode(novo[1]))) {
			float[] larguras = new float[documento.getNumberOfPages()];
			for (int i = 0; i < larguras.length; i++) {
				larguras[i] = documento.getPage(i).getMediaBox().getWidth();
			}
			// The contract's two pages (sequencial 1) before the bidding attachment's page.
			assertArrayEquals(new float[] { 200, 200, 100 }, larguras);
		}
	}

	private static byte[] pdf(int paginas, float largura) throws Exception {
		try (PDDocument documento = new PDDocument(); ByteArrayOutputStream saida = new ByteArrayOutputStream()) {
			for (int i = 0; i < paginas; i++) {
				documento.addPage(new PDPage(new PDRectangle(largura, largura)));
			}
			documento.save(saida);
			return saida.toByteArray();
		}
	}
}
