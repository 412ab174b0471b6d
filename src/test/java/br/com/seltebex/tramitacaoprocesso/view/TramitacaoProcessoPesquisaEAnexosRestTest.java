/*
 * Integration tests drive the program's REST endpoints through the inherited mockMvc to check
 * search, reports, notification counters, dashboard, audit log and attachment handling for a
 * single process. Before each test, prepararProcesso gets an admin token; while no process id has
 * been recorded, it builds a fresh flow straight in the database with the BancoDeTeste helpers,
 * then opens and forwards the process through the endpoints. The ids recorded in static fields are
 * then shared by the later tests of the run. Every request goes through chamar, which adds the
 * token and an optional JSON body; json parses the reply with Gson, and banco reads one column of
 * one row. Some tests change the shared process: they replace attachments, toggle web visibility,
 * and shift dates, which they restore afterwards.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.conectar;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.executar;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.garantirBrasao;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.garantirParametro;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.garantirPessoa;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.linha;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;
import java.util.zip.ZipInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The search, reports and attachments of one process of a flow of their own: it is opened with anexo1.pdf at the first
 * stage's local and forwarded with parecer.pdf to the second stage and local, through the
 * program; then searched, reported, charted and its attachments read, zipped, renumbered, hidden,
 * replaced and signed with a test certificate chain.
 */
class TramitacaoProcessoPesquisaEAnexosRestTest extends ContextoDoProgramaTest {

	/**
	 * Recorded as IDUSUARIOCRIADOR in every row the setup inserts directly.
	 */
	private static final String ID_ADMIN = "a1b2c3d4-0000-4000-8000-000000000001";
	private static final String CPF_ADMIN = "52998224725";
	private static final String CPF_MARIA = "41829365746";
	/**
	 * Built once when the class loads; tests compare downloaded bytes against these arrays byte
	 * for byte.
	 */
	private static final byte[] ANEXO1 = pdf("Anexo um");
	private static final byte[] PARECER = pdf("Parecer");

	/**
	 * Static because JUnit creates a new instance for each test method; these values must outlive
	 * that instance so the process is built only once.
	 */
	private static String idTipoFluxo;
	private static String nomeLocal2;
	private static String idLocal2;
	private static String idProcesso;
	private static String codigo;
	private static String exercicio;
	private static String descricao;

	/**
	 * Per instance, so the client switch in contadoresDeOutroCliente does not reach other tests.
	 */
	private String token;

	@BeforeEach
	void prepararProcesso() throws Exception {
		token = token("admin", "admin");
		// idProcesso is assigned only at the end of montarFluxoEProcesso, so a setup that fails
		// partway is attempted again before the next test.
		if (idProcesso == null) {
			montarFluxoEProcesso();
		}
	}

	/** The search lists the process of the flow at its second stage, and opens its full view. */
	@Test
	void pesquisaGeral() throws Exception {
		JsonObject lista = json(chamar(get("/pesquisa-geral").param("idTipoFluxoProcesso", idTipoFluxo).param("skip", "0").param("take", "10")
				.param("sort", "[{\"selector\":\"codigo\",\"desc\":true}]"), null)).getAsJsonObject();
		// The flow id is a fresh UUID, so this process is the only one it can match.
		assertEquals(1, lista.get("totalCount").getAsInt());
		JsonObject processo = lista.getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals(idProcesso, processo.get("idProcesso").getAsString());
		// Analise is the second stage, the one the forwarding in setup moved the process to.
		assertEquals("Analise", processo.get("etapaAtual").getAsString());
		assertEquals(idProcesso, json(chamar(get("/pesquisa-geral/" + idProcesso), null)).getAsJsonObject().getAsJsonObject("retorno").get("id").getAsString());
	}

	/** The standard PDF lists the process; the analytic CSV has one line per local it passed. */
	@Test
	void relatorioDaPesquisaGeral() throws Exception {
		MockHttpServletResponse pdf = chamar(post("/pesquisa-geral/relatorios").param("tipoRelatorio", "PDF").param("idTipoFluxoProcesso", idTipoFluxo), null);
		assertEquals("application/pdf", pdf.getContentType());
		assertTrue(texto(pdf.getContentAsByteArray()).contains(descricao));
		// This variant takes the client in the path and asks for the analytic layout.
		MockHttpServletResponse csv = chamar(post("/pesquisa-geral/relatorios/cliente/" + ID_CLIENTE).param("tipoRelatorio", "CSV")
				.param("tipoRelatorioPesquisaGeral", "ANALITICO").param("idTipoFluxoProcesso", idTipoFluxo), null);
		String linhas = csv.getContentAsString(StandardCharsets.ISO_8859_1);
		assertTrue(linhas.contains(nomeLocal2), linhas);
		// Expects three non-empty lines: one for each of the two locals the process passed, plus
		// one more. The strip call keeps a trailing newline from affecting the count.
		assertEquals(3, linhas.strip().split("\n").length, linhas);
		MockHttpServletResponse xlsx = chamar(post("/pesquisa-geral/relatorios").param("tipoRelatorio", "XLSX").param("idTipoFluxoProcesso", idTipoFluxo), null);
		// Checked with startsWith because the spreadsheet content type is longer than this prefix.
		assertTrue(xlsx.getContentType().startsWith("application/vnd.openxmlformats"), xlsx.getContentType());
	}

	/** Filtered by the local it is at, with or without situations, the search and the standard report find the process. */
	@Test
	void pesquisaGeralPorLocal() throws Exception {
		// idLocal2 is also a fresh UUID, so the first row must be this process.
		JsonObject semSituacoes = json(chamar(get("/pesquisa-geral").param("idLocalTramitacao", idLocal2).param("skip", "0").param("take", "10"), null)).getAsJsonObject();
		assertEquals(idProcesso, semSituacoes.getAsJsonArray("data").get(0).getAsJsonObject().get("idProcesso").getAsString(), semSituacoes.toString());
		// Passing two values sends the parameter twice; ENCAMINHADO is the situation set when the
		// process was forwarded.
		JsonObject comSituacoes = json(chamar(get("/pesquisa-geral").param("idLocalTramitacao", idLocal2).param("situacoes", "ENCAMINHADO", "SUSPENSO")
				.param("skip", "0").param("take", "10"), null)).getAsJsonObject();
		assertEquals(1, comSituacoes.get("totalCount").getAsInt(), comSituacoes.toString());
		MockHttpServletResponse pdf = chamar(post("/pesquisa-geral/relatorios").param("tipoRelatorio", "PDF").param("idLocalTramitacao", idLocal2), null);
		assertTrue(texto(pdf.getContentAsByteArray()).contains(descricao));
	}

	/** The chart has the three stages; the first is done, the open second one is not. */
	@Test
	void controleDeFluxo() throws Exception {
		JsonArray etapas = json(chamar(get("/controle-fluxo/" + idProcesso), null)).getAsJsonObject().getAsJsonArray("etapas");
		// The three stages are the ones inserted by montarFluxoEProcesso.
		assertEquals(3, etapas.size());
		// The stages come in the flow's own order, which the mapping leaves unsorted.
		for (JsonElement etapa : etapas) {
			String nome = etapa.getAsJsonObject().get("nome").getAsString();
			// efetuado must be true exactly when the name is Abertura. Because the check is by
			// name, the order of the array does not matter.
			assertEquals(nome.equals("Abertura"), etapa.getAsJsonObject().get("efetuado").getAsBoolean(), nome);
		}
	}

	/** The process is among the open ones of the local it was forwarded to. */
	@Test
	void notificacoesDoLocal() throws Exception {
		JsonObject lista = json(chamar(get("/notificaoProcesso/processosAbertosLocal").param("skip", "0").param("tipoConsulta", "processosAbertosLocal")
				.param("idLocalTramitacao", idLocal2), null)).getAsJsonObject();
		assertEquals(idProcesso, lista.getAsJsonArray("data").get(0).getAsJsonObject().get("idProcesso").getAsString());
		// At least one, because this total covers every local and may include other tests'
		// processes.
		assertTrue(json(chamar(get("/notificaoProcesso/processoQuantidade"), null)).getAsJsonObject().get("totalProcessosTodosLocais").getAsInt() >= 1);
	}

	/** Once late at its current stage, the process counts as late only, not also on time by its first stage. */
	@Test
	void contadoresEmDiaEAtrasados() throws Exception {
		// Snapshot taken first, so the assertions below compare deltas and ignore whatever else is
		// in the database.
		JsonObject antes = json(chamar(get("/notificaoProcesso/processoQuantidade"), null)).getAsJsonObject();
		// Moves only the current occurrence of this process (VIGENTE = 1) by the given interval.
		String deslocar = "UPDATE PROCESSOOCORRENCIA SET DATACRIACAO = DATACRIACAO + CAST(? AS INTERVAL) WHERE IDPROCESSO = ? AND VIGENTE = 1";
		try (Connection banco = conectar("")) {
			// Ten days back is what makes the process late at its current stage in this test.
			executar(banco, deslocar, "-10 days", idProcesso);
			try {
				JsonObject depois = json(chamar(get("/notificaoProcesso/processoQuantidade"), null)).getAsJsonObject();
				// Exactly one process moves from on time to late: on-time drops by one and late
				// rises by one.
				assertEquals(antes.get("processosEmDiaTodosLocais").getAsInt() - 1, depois.get("processosEmDiaTodosLocais").getAsInt(), depois.toString());
				assertEquals(antes.get("processosAtrasadosTodosLocais").getAsInt() + 1, depois.get("processosAtrasadosTodosLocais").getAsInt(), depois.toString());
			} finally {
				// Runs even when an assertion fails, so later tests see the original creation
				// date.
				executar(banco, deslocar, "10 days", idProcesso);
			}
		}
	}

	/** The all-units counters and lists of another client, with no process of its own, hold none of this client's processes. */
	@Test
	void contadoresDeOutroCliente() throws Exception {
		// A brand new client id, so no process can belong to it.
		UUID outroCliente = UUID.randomUUID();
		// Overwrites only this instance's token; the next test gets a new admin token in
		// prepararProcesso.
		token = TokenDeClienteNovo.de(token, outroCliente);
		garantirParametro(mockMvc, token);
		garantirPessoa(outroCliente.toString(), CPF_ADMIN, "ADMINISTRADOR LOCAL", "admin@exemplo.local");
		JsonObject quantidade = json(chamar(get("/notificaoProcesso/processoQuantidade"), null)).getAsJsonObject();
		// With the new token, the totals and the open list must both be zero.
		assertEquals(0, quantidade.get("totalProcessosTodosLocais").getAsInt(), quantidade.toString());
		JsonObject lista = json(chamar(get("/notificaoProcesso/processosAbertosLocal").param("skip", "0").param("tipoConsulta", "processosAbertosLocal"), null)).getAsJsonObject();
		assertEquals(0, lista.get("totalCount").getAsInt(), lista.toString());
	}

	/** This month counts the process among the general ones and those in progress. */
	@Test
	void dashboard() throws Exception {
		// The process was created during this run, so the current yyyyMM month holds it.
		String mes = new SimpleDateFormat("yyyyMM").format(new Date());
		JsonArray tipos = json(chamar(get("/dashboard/processo-tipo/" + mes), null)).getAsJsonArray();
		// The flow was inserted with TIPOCARACTERISTICA GERAL; the test expects that type at index
		// 2 of the server's list.
		assertEquals("GERAL", tipos.get(2).getAsJsonObject().get("tipo").getAsString());
		assertTrue(tipos.get(2).getAsJsonObject().get("quantidade").getAsInt() >= 1);
		JsonArray status = json(chamar(get("/dashboard/processo-status/" + mes + "/GERAL"), null)).getAsJsonArray();
		// The entry is taken by position, the fourth in the status list for GERAL.
		assertTrue(status.get(3).getAsJsonObject().get("quantidade").getAsInt() >= 1, status.toString());
	}

	/** The audit log of the process up to today holds its opening and forwarding, and prints. */
	@Test
	void relatorioDeLog() throws Exception {
		// dataFinal uses dd-MM-yyyy and today's date, so both setup entries fall inside the range.
		JsonArray logs = json(chamar(get("/relatorio-log/buscar").param("numProcesso", codigo).param("exercicio", exercicio)
				.param("dataFinal", new SimpleDateFormat("dd-MM-yyyy").format(new Date())).param("skip", "0").param("take", "10"), null))
				.getAsJsonObject().getAsJsonArray("data");
		// Two entries: the opening and the single forwarding done in setup.
		assertEquals(2, logs.size());
		assertTrue(logs.toString().contains("Tramitação") && logs.toString().contains("Criação do Processo"), logs.toString());
		MockHttpServletResponse pdf = chamar(post("/relatorio-log/imprimir").param("numProcesso", codigo).param("exercicio", exercicio), null);
		// The printed PDF is checked for its heading text Processo codigo/exercicio.
		assertTrue(texto(pdf.getContentAsByteArray()).contains("Processo " + codigo + "/" + exercicio));
	}

	/** An attachment comes back as sent, alone in base64 and inside the ZIP. */
	@Test
	void visualizarEBaixarAnexos() throws Exception {
		// Looks the id up by file name in PROCESSOANEXO; the replacement below keeps that name.
		String idAnexo = idAnexo("anexo1.pdf");
		String dataUrl = json(chamar(get("/anexo/buscar-anexo/" + idAnexo), null)).getAsJsonObject().get("anexo").getAsString();
		// The value is a data URL; the part after the comma is the base64 content.
		assertArrayEquals(ANEXO1, Base64.getDecoder().decode(dataUrl.split(",")[1]));
		// The body lists attachment ids, each with an assinatura flag, N here.
		MockHttpServletResponse zip = chamar(post("/anexo/buscar-anexos-compactados"), "{\"ids\":[{\"id\":\"" + idAnexo + "\",\"assinatura\":\"N\"}]}");
		try (ZipInputStream entradas = new ZipInputStream(new ByteArrayInputStream(zip.getContentAsByteArray()))) {
			// The entry name carries the attachment number as a prefix: 1-anexo1.pdf for the first
			// attachment.
			assertEquals("1-anexo1.pdf", entradas.getNextEntry().getName());
			assertArrayEquals(ANEXO1, entradas.readAllBytes());
		}
		// A replaced version stays in the history and is shown as a data URL of its own bytes.
		chamar(post("/substituir-doc/substituir"), "{\"numero\":" + codigo + ",\"exercicio\":" + exercicio + ",\"numeroAnexo\":1,\"anexo\":\"data:application/pdf;base64,"
				+ Base64.getEncoder().encodeToString(pdf("Anexo um, nova versao")) + "\",\"nome\":\"anexo1.pdf\",\"descricao\":\"Nova versao\",\"motivo\":\"Revisao\",\"origem\":\"processo\",\"paginar\":false}");
		JsonArray historico = json(chamar(get("/processo/historico-substituicoes/" + idProcesso + "/" + idAnexo).param("acessoExterno", "false"), null)).getAsJsonArray();
		// The first history entry is the version that the replacement just superseded.
		String idHistorico = historico.get(0).getAsJsonObject().get("idProcessoAnexoHistorico").getAsString();
		String anterior = json(chamar(get("/anexo/buscar-anexo-historico/" + idHistorico), null)).getAsJsonObject().get("anexo").getAsString();
		assertTrue(anterior.startsWith("data:application/pdf;base64,"), anterior.substring(0, 40));
		// The old version must still hold the original bytes, not the new PDF.
		assertArrayEquals(ANEXO1, Base64.getDecoder().decode(anterior.split(",")[1]));
	}

	/** Paging flag, web visibility toggle, name check against the process, and replacement with its record. */
	@Test
	void manutencaoDeAnexos() throws Exception {
		String idAnexo = idAnexo("parecer.pdf");
		// Marks the parecer attachment for paging; the database column then reads 1.
		chamar(put("/processo/repaginar-anexos"), "[{\"id\":\"" + idAnexo + "\",\"paginar\":true}]");
		assertEquals("1", banco("SELECT PAGINADO FROM PROCESSOANEXO WHERE IDPROCESSOANEXO = ?", idAnexo));
		// The body is the value shown; the program stores its opposite.
		JsonObject visivel = json(chamar(post("/anexo/atualizar-visualizaweb/" + idProcesso + "/" + idAnexo), "true")).getAsJsonObject();
		assertEquals(false, visivel.get("visualizaWeb").getAsBoolean());
		// The check must run before the replacement below renames parecer.pdf. Parecer then
		// clashes with an existing attachment and only novo is returned.
		JsonObject nomes = json(chamar(post("/processo/validar-nomes-arquivos/" + idProcesso), "{\"nomesNovosArquivos\":[\"parecer\",\"novo\"]}")).getAsJsonObject();
		assertEquals("[\"novo\"]", nomes.getAsJsonArray("nomesValidos").toString());
		String novo = Base64.getEncoder().encodeToString(pdf("Parecer refeito"));
		// Attachment number 2 is parecer.pdf, added by the forwarding in setup.
		JsonElement troca = json(chamar(post("/processo/substituir-anexo"), "{\"numero\":" + codigo + ",\"exercicio\":" + exercicio + ",\"numeroAnexo\":2,"
				+ "\"anexo\":\"data:application/pdf;base64," + novo + "\",\"nome\":\"refeito.pdf\",\"motivo\":\"Arquivo ilegivel\",\"paginar\":false}"));
		assertEquals("SUCESSO", troca.getAsJsonObject().getAsJsonArray("mensagens").get(0).getAsJsonObject().get("tipo").getAsString(), troca.toString());
		// The same row keeps its id but takes the new name.
		assertEquals("refeito.pdf", banco("SELECT NOME FROM PROCESSOANEXO WHERE IDPROCESSOANEXO = ?", idAnexo));
		// The replaced document's record is keyed by the attachment id in IDTABELA and keeps the
		// reason given.
		assertEquals("Arquivo ilegivel", banco("SELECT MOTIVO FROM ANEXODOCANTERIOR WHERE IDTABELA = ?", idAnexo));
	}

	/**
	 * First step: the server stamps the PDF and keeps it pending, and the data it returns is what
	 * the holder's key signs. The public route refuses a stored attachment.
	 */
	@Test
	void prepararAssinaturaQualificada() throws Exception {
		KeyPairGenerator gerador = KeyPairGenerator.getInstance("RSA");
		gerador.initialize(2048);
		// Two fresh key pairs: one for a self-signed root and one for the holder it issues.
		KeyPair raiz = gerador.generateKeyPair();
		KeyPair titular = gerador.generateKeyPair();
		X500Name nomeRaiz = new X500Name("CN=AC Raiz de Teste");
		X509Certificate certificadoRaiz = certificado(nomeRaiz, raiz, nomeRaiz, raiz, true);
		// The holder's subject puts the CPF after a colon in the CN.
		X509Certificate certificadoTitular = certificado(new X500Name("CN=MARIA DA SILVA:" + CPF_MARIA), titular, nomeRaiz, raiz, false);
		// Left without its closing brace so the last request can append idProcessoAnexo before
		// closing it.
		String corpo = "{\"anexoBase64\":\"data:application/pdf;base64," + Base64.getEncoder().encodeToString(ANEXO1) + "\",\"certificadoBase64\":\""
				+ Base64.getEncoder().encodeToString(certificadoTitular.getEncoded()) + "\",\"cadeiaBase64\":\""
				+ Base64.getEncoder().encodeToString(certificadoRaiz.getEncoded()) + "\",\"nomeAssinante\":\"MARIA DA SILVA\",\"url\":\"http://localhost/consulta\"";
		JsonObject preparado = json(chamar(post("/abertura-processo/preparar-assinatura-anexo/" + ID_CLIENTE), corpo + "}")).getAsJsonObject();
		// The pending row must exist with DATACONCLUSAO still null, meaning the signature is not
		// finished.
		assertNotNull(banco("SELECT NOMEARQPDFPARCIAL FROM ASSINATURAPENDENTE WHERE IDASSINATURAPENDENTE = ? AND DATACONCLUSAO IS NULL",
				preparado.get("idAssinaturaPendente").getAsString()));
		// Signs the returned data with the holder's private key, then verifies it with the
		// holder's certificate. This shows the data can be signed by that key; the signature is
		// never sent back.
		Signature assinatura = Signature.getInstance("SHA256withRSA");
		assinatura.initSign(titular.getPrivate());
		assinatura.update(Base64.getDecoder().decode(preparado.get("dataToSignBase64").getAsString()));
		Signature conferencia = Signature.getInstance("SHA256withRSA");
		conferencia.initVerify(certificadoTitular);
		conferencia.update(Base64.getDecoder().decode(preparado.get("dataToSignBase64").getAsString()));
		assertTrue(conferencia.verify(assinatura.sign()));
		// Same body plus a stored attachment id, sent to the public consultation route, must be
		// refused with 400.
		assertEquals(400, chamar(post("/consulta-processo/preparar-assinatura-anexo/" + ID_CLIENTE), corpo + ",\"idProcessoAnexo\":\"" + idAnexo("anexo1.pdf") + "\"}").getStatus());
	}

	// ------------------------------------------------------------------ the process and its flow

	private void montarFluxoEProcesso() throws Exception {
		// Builds the process in order: parameters and coat of arms, then people, then rows
		// inserted directly, then the opening and forwarding calls.
		garantirParametro(mockMvc, token);
		garantirBrasao(mockMvc, token);
		// garantirPessoa returns a row whose first value is parsed as the person's numeric code.
		int codigoAdmin = Integer.parseInt(garantirPessoa(ID_CLIENTE, CPF_ADMIN, "ADMINISTRADOR LOCAL", "admin@exemplo.local")[0]);
		int codigoMaria = Integer.parseInt(garantirPessoa(ID_CLIENTE, CPF_MARIA, "MARIA DA SILVA", "maria.silva@example.org")[0]);
		// Eight random characters make the local and description unique, so text searches in
		// reports only hit this run's process.
		String sufixo = UUID.randomUUID().toString().substring(0, 8);
		nomeLocal2 = "Obras " + sufixo;
		descricao = "Pedido " + sufixo;
		idTipoFluxo = UUID.randomUUID().toString();
		String idLocal1 = UUID.randomUUID().toString();
		idLocal2 = UUID.randomUUID().toString();
		String idTipoArquivo = UUID.randomUUID().toString();
		String[] etapas = { UUID.randomUUID().toString(), UUID.randomUUID().toString(), UUID.randomUUID().toString() };
		try (Connection banco = conectar("")) {
			String[] pessoas = new String[2];
			int[] codigos = { codigoAdmin, codigoMaria };
			for (int i = 0; i < 2; i++) {
				// Turns each person code into its IDPESSOA for the membership rows.
				pessoas[i] = linha(banco, "SELECT IDPESSOA FROM PESSOA WHERE IDCLIENTE = ? AND CODIGO = ?", ID_CLIENTE, codigos[i])[0];
			}
			// Inserts a decree only if the client has no current one, by using INSERT ... SELECT
			// guarded by NOT EXISTS.
			executar(banco, "INSERT INTO ARTIGODECRETOASSINATURA (IDARTIGODECRETOASSINATURA, IDCLIENTE, DESCRICAO, VIGENTE, IDUSUARIOCRIADOR, DATACRIACAO) SELECT ?, ?, 'Decreto 1/2026', 1, ?, NOW() "
					+ "WHERE NOT EXISTS (SELECT 1 FROM ARTIGODECRETOASSINATURA WHERE IDCLIENTE = ? AND VIGENTE = 1)", UUID.randomUUID().toString(), ID_CLIENTE, ID_ADMIN, ID_CLIENTE);
			// The next code is the client's highest plus one: 1 when it has none, 8 when the
			// highest is 7.
			executar(banco, "INSERT INTO TIPOARQUIVO (IDTIPOARQUIVO, IDCLIENTE, CODIGO, TIPOARQUIVO, IDUSUARIOCRIADOR, DATACRIACAO, IDFORMATOARQUIVO) "
					+ "SELECT ?, ?, COALESCE(MAX(CODIGO), 0) + 1, 'PDF', ?, NOW(), 2 FROM TIPOARQUIVO WHERE IDCLIENTE = ?", idTipoArquivo, ID_CLIENTE, ID_ADMIN, ID_CLIENTE);
			for (String[] local : new String[][] { { idLocal1, "Protocolo " + sufixo }, { idLocal2, nomeLocal2 } }) {
				executar(banco, "INSERT INTO LOCALTRAMITACAO (IDLOCALTRAMITACAO, IDCLIENTE, CODIGO, ATIVO, NOME, IDUSUARIOCRIADOR, DATACRIACAO) "
						+ "SELECT ?, ?, COALESCE(MAX(CODIGO), 0) + 1, 'S', ?, ?, NOW() FROM LOCALTRAMITACAO WHERE IDCLIENTE = ?", local[0], ID_CLIENTE, local[1], ID_ADMIN, ID_CLIENTE);
			}
			// Each entry is local, person and IDTIPOPESSOATRAMITACAO: the admin in both locals,
			// with type 2 in the second, and Maria in the second.
			String[][] membros = { { idLocal1, pessoas[0], "1" }, { idLocal2, pessoas[1], "1" }, { idLocal2, pessoas[0], "2" } };
			for (String[] membro : membros) {
				executar(banco, "INSERT INTO LOCALTRAMITACAOPESSOA (IDLOCALTRAMITACAOPESSOA, IDLOCALTRAMITACAO, IDPESSOA, IDUSUARIOCRIADOR, DATACRIACAO, IDTIPOPESSOATRAMITACAO) "
						+ "VALUES (?, ?, ?, ?, NOW(), ?)", UUID.randomUUID().toString(), membro[0], membro[1], ID_ADMIN, Integer.valueOf(membro[2]));
			}
			executar(banco, "INSERT INTO TIPOFLUXOPROCESSO (IDTIPOFLUXOPROCESSO, IDCLIENTE, CODIGO, ATIVO, TIPOPROCESSO, INSTRUCAO, OBRIGALEITURAINSTRUCAO, INTERNO, TIPOCARACTERISTICA, "
					+ "LIBERACAOAUTOMATICAEXTERNO, CONTROLARORDEMETAPAS, CONFIRMARATIVACAOVERSAO, IDUSUARIOCRIADOR, DATACRIACAO, VERSAO, IDTIPOARQUIVO) "
					+ "SELECT ?, ?, COALESCE(MAX(CODIGO), 0) + 1, 'S', ?, 'Instrucoes', 'N', 'N', 'GERAL', 'S', 'N', 'S', ?, NOW(), 1, ? FROM TIPOFLUXOPROCESSO WHERE IDCLIENTE = ?",
					idTipoFluxo, ID_CLIENTE, "Requerimento " + sufixo, ID_ADMIN, idTipoArquivo, ID_CLIENTE);
			// Three stages; only the last has CONCLUIR set to S.
			String[][] dados = { { "Abertura", "INICIAL", "N" }, { "Analise", "TRAMITACAO", "N" }, { "Conclusao", "FINAL", "S" } };
			for (int i = 0; i < 3; i++) {
				executar(banco, "INSERT INTO ETAPAPROCESSO (IDETAPAPROCESSO, IDTIPOFLUXOPROCESSO, NOME, TEMPOMINIMO, TEMPOMAXIMO, ETAPA, INDEFIRIR, CONCLUIR, TODOSLOCAIS, SEQUENCIA, "
						+ "IDUSUARIOCRIADOR, DATACRIACAO, CODIGO, ANEXARARQUIVO, PERMITEASSINATURA, OBRIGAASSINATURA, FASE) VALUES (?, ?, ?, 0, 5, ?, 'N', ?, ?, ?, ?, NOW(), ?, 'S', 'S', 'N', 'Fase 1')",
						etapas[i], idTipoFluxo, dados[i][0], dados[i][1], dados[i][2], i == 0 ? "N" : "S", i + 1, ID_ADMIN, i + 1);
			}
			// Only the first stage is tied to a local, the one the opening request names.
			executar(banco, "INSERT INTO ETAPAPROCESSOLOCAL (IDETAPAPROCESSOLOCAL, IDETAPAPROCESSO, IDLOCALTRAMITACAO, IDUSUARIOCRIADOR, DATACRIACAO) VALUES (?, ?, ?, ?, NOW())",
					UUID.randomUUID().toString(), etapas[0], idLocal1, ID_ADMIN);
		}
		String endereco = "\"cep\":\"80000000\",\"endereco\":\"Rua A\",\"numero\":\"1\",\"bairro\":\"Centro\",\"uf\":\"PR\",\"cidade\":4106902,\"telefone\":\"4133334444\","
				+ "\"celular\":\"41999998888\",\"email\":\"maria.silva@example.org\"";
		// Opens the process on the public route, with Maria as requester and anexo1.pdf as its
		// only attachment.
		JsonObject aberto = json(chamar(post("/abertura-processo/" + ID_CLIENTE), "{\"dadosSolicitacao\":{\"idTipoFluxoProcesso\":\"" + idTipoFluxo + "\",\"descricao\":\"" + descricao
				+ "\",\"liAceito\":\"S\"},\"dadosRequerente\":{\"tipoPessoa\":\"FISICA\",\"cpfCnpj\":\"" + CPF_MARIA + "\",\"nome\":\"MARIA DA SILVA\"," + endereco + "},"
				+ "\"dadosProcesso\":{\"mesmoEndereco\":true,\"mesmoRequerente\":true,\"assinar\":false,\"assinaturaLogin\":false,\"nome\":\"MARIA DA SILVA\",\"idLocalTramitacao\":\"" + idLocal1
				+ "\"," + endereco + "},\"anexos\":[" + anexo("anexo1.pdf", ANEXO1) + "]}")).getAsJsonObject();
		JsonObject retorno = aberto.getAsJsonObject("retorno");
		// Passes null when the returned id is JSON null, so the failure message shows esMensagens.
		assertNotNull(retorno.get("id").isJsonNull() ? null : retorno, aberto.get("esMensagens").toString());
		// Forwards the new process to the second stage at idLocal2 with Maria as author, adding
		// parecer.pdf as a second attachment.
		JsonElement tramitado = json(chamar(post("/processo/" + retorno.get("id").getAsString()), "{\"idEtapaProcesso\":\"" + etapas[1] + "\",\"situacao\":\"ENCAMINHADO\","
				+ "\"idLocalTramitacao\":\"" + idLocal2 + "\",\"codigoAutor\":" + codigoMaria + ",\"descricao\":\"Para analise\",\"assinar\":false,\"assinaturaLogin\":false,"
				+ "\"identificacaoPorCertificado\":false,\"anexos\":[" + anexo("parecer.pdf", PARECER) + "]}"));
		assertEquals("SUCESSO", tramitado.getAsJsonObject().getAsJsonArray("mensagens").get(0).getAsJsonObject().get("tipo").getAsString(), tramitado.toString());
		codigo = retorno.get("codigo").getAsString();
		exercicio = retorno.get("exercicio").getAsString();
		// Assigned last, so a failure earlier in setup leaves it null.
		idProcesso = retorno.get("id").getAsString();
	}

	/**
	 * Builds one attachment entry as a data URL, used by both the opening and the forwarding
	 * bodies.
	 */
	private static String anexo(String nome, byte[] conteudo) {
		return "{\"nome\":\"" + nome + "\",\"anexo\":\"data:application/pdf;base64," + Base64.getEncoder().encodeToString(conteudo)
				+ "\",\"mime\":\"application/pdf\",\"assinar\":false,\"paginar\":false,\"descricao\":\"" + nome + "\"}";
	}

	/**
	 * Returns null if the process has no attachment with this name.
	 */
	private static String idAnexo(String nome) throws Exception {
		return banco("SELECT IDPROCESSOANEXO FROM PROCESSOANEXO WHERE IDPROCESSO = ? AND NOME = ?", idProcesso, nome);
	}

	private static X509Certificate certificado(X500Name titular, KeyPair chaves, X500Name emissor, KeyPair chavesEmissor, boolean ac) throws Exception {
		// The serial comes from nanoTime, and validity runs from one minute ago to 86,400,000 ms,
		// one day, ahead.
		JcaX509v3CertificateBuilder construtor = new JcaX509v3CertificateBuilder(emissor, BigInteger.valueOf(System.nanoTime()), new Date(System.currentTimeMillis() - 60_000),
				new Date(System.currentTimeMillis() + 86_400_000), titular, chaves.getPublic());
		// Basic constraints are marked critical; ac is true only for the root.
		construtor.addExtension(Extension.basicConstraints, true, new BasicConstraints(ac));
		return new JcaX509CertificateConverter().getCertificate(construtor.build(new JcaContentSignerBuilder("SHA256withRSA").build(chavesEmissor.getPrivate())));
	}

	/**
	 * A one-page blank PDF whose only difference is its title. Checked exceptions are wrapped so
	 * the method can initialize static fields.
	 */
	private static byte[] pdf(String titulo) {
		try (PDDocument documento = new PDDocument(); ByteArrayOutputStream saida = new ByteArrayOutputStream()) {
			documento.addPage(new PDPage());
			documento.getDocumentInformation().setTitle(titulo);
			documento.save(saida);
			return saida.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Extracts plain text so report assertions can look for the description and headings.
	 */
	private static String texto(byte[] pdf) throws Exception {
		try (PDDocument documento = Loader.loadPDF(pdf)) {
			return new PDFTextStripper().getText(documento);
		}
	}

	/**
	 * Never checks the status; callers assert on the response or on the parsed body.
	 */
	private MockHttpServletResponse chamar(MockHttpServletRequestBuilder pedido, String corpo) throws Exception {
		pedido.header("Authorization", token);
		if (corpo != null) {
			// A JSON content type is set only when there is a body.
			pedido.contentType(MediaType.APPLICATION_JSON).content(corpo);
		}
		return mockMvc.perform(pedido).andReturn().getResponse();
	}

	private static JsonElement json(MockHttpServletResponse resposta) throws Exception {
		// Always read as UTF-8, unlike the ISO-8859-1 read of the CSV.
		return JsonParser.parseString(resposta.getContentAsString(StandardCharsets.UTF_8));
	}

	/**
	 * Opens a new connection for each call and returns the first column of the first row, or null
	 * when there is no row.
	 */
	private static String banco(String sql, Object... valores) throws Exception {
		try (Connection banco = conectar("")) {
			String[] linha = linha(banco, sql, valores);
			return linha == null ? null : linha[0];
		}
	}
}
