/*
 * Drives the virtual-desk endpoints through MockMvc as the admin and checks results in the JSON
 * replies, in the database and on disk. Before each test, prepararCliente fetches the token,
 * ensures the client's parameter and coat of arms, ensures both signers as people and resolves
 * their IDPESSOA, and creates a drawer whose initial folder becomes idPastaInicial. Tests then add
 * documents there with novoDocumento, bind signers with vincular and read them back with
 * documento. Every chamar sends the token field, so a test that replaces it moves all its later
 * calls to another client. Names carry UUIDs so the lookups by name in idPorNome hit this run's
 * rows.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.SMTP_LOCAL;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.conectar;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.executar;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.garantirBrasao;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.garantirConfigEmail;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.garantirParametro;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.garantirPessoa;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.linha;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.scpWeb;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.asyncDispatch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.sql.Connection;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;
import java.util.zip.ZipInputStream;

import org.apache.pdfbox.Loader;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The virtual desk: drawers and folders, documents, their signers, the three ways of
 * signing, the external signer's link, state changes, sharing, replacement and the Web Plano session.
 * The admin (CPF 52998224725) and MARIA DA SILVA (CPF 41829365746, SCP stand-in) sign.
 */
class TramitacaoProcessoMesaVirtualRestTest extends ContextoDoProgramaTest {

	/**
	 * ID_ADMIN is written as the creator of a directly inserted local. CPF_ADMIN goes into the
	 * test certificate's CN, and the last four digits of CPF_MARIA serve as the external signer's
	 * code.
	 */
	private static final String ID_ADMIN = "a1b2c3d4-0000-4000-8000-000000000001";
	private static final String CPF_ADMIN = "52998224725";
	private static final String CPF_MARIA = "41829365746";

	/**
	 * Reset by prepararCliente before each test; only gavetaDeMesmoNomeEmOutroCliente replaces it
	 * mid-test.
	 */
	private String token;
	/**
	 * The initial folder of the drawer created in prepararCliente, where novoDocumento and the
	 * uploads store documents.
	 */
	private String idPastaInicial;
	/**
	 * IDPESSOA of each signer within ID_CLIENTE, the value vincular and the shares expect.
	 */
	private String idAdmin;
	private String idMaria;
	/**
	 * The address garantirPessoa returned for the second signer, expected as the mail recipient.
	 */
	private String emailMaria;
	/**
	 * That person's CODIGO, which the share request takes in codigosPessoas.
	 */
	private int codigoMaria;

	/** The client's parameters and coat of arms, both signers as people of the client, and a private drawer. */
	@BeforeEach
	void prepararCliente() throws Exception {
		token = token("admin", "admin");
		garantirParametro(mockMvc, token);
		garantirBrasao(mockMvc, token);
		// garantirPessoa answers with CODIGO first and the e-mail second, both as strings; CODIGO
		// is parsed to find IDPESSOA below.
		String[] admin = garantirPessoa(ID_CLIENTE, CPF_ADMIN, "ADMINISTRADOR LOCAL", "admin@exemplo.local");
		String[] maria = garantirPessoa(ID_CLIENTE, CPF_MARIA, "MARIA DA SILVA", "maria.silva@example.org");
		codigoMaria = Integer.parseInt(maria[0]);
		emailMaria = maria[1];
		// Both IDPESSOA values are read on one connection, by client and CODIGO, from the first
		// column of the row that linha returns.
		try (Connection banco = conectar("")) {
			idAdmin = linha(banco, "SELECT IDPESSOA FROM PESSOA WHERE IDCLIENTE = ? AND CODIGO = ?", ID_CLIENTE, Integer.valueOf(admin[0]))[0];
			idMaria = linha(banco, "SELECT IDPESSOA FROM PESSOA WHERE IDCLIENTE = ? AND CODIGO = ?", ID_CLIENTE, codigoMaria)[0];
		}
		// The drawer's name is built from this folder name, which lets
		// gavetaDeMesmoNomeEmOutroCliente rebuild it from the folder row.
		String pasta = "Entrada " + UUID.randomUUID();
		// The drawer and its initial folder are created in one call; only the folder's id is kept,
		// found by its unique name.
		assertSucesso(chamar(post("/mesa-virtual/gaveta"), "{\"nome\":\"Gaveta " + pasta + "\",\"cor\":\"#ff0000\",\"tipoRegistro\":\"DOCUMENTO\",\"particular\":true,\"nomePastaInicial\":\"" + pasta + "\"}"));
		idPastaInicial = idPorNome("MESAVIRTUALPASTA", pasta);
	}

	/** A folder that holds documents is not deleted; documents move between folders. */
	@Test
	void gavetaPastaEMoverDocumentos() throws Exception {
		// The drawer id is read from the initial folder's row, since the fields keep only the
		// folder id.
		String idGaveta = linhaBanco("SELECT IDMESAVIRTUALGAVETA FROM MESAVIRTUALPASTA WHERE IDMESAVIRTUALPASTA = ?", idPastaInicial);
		String nomePasta = "Pasta " + UUID.randomUUID();
		assertSucesso(chamar(post("/mesa-virtual/pasta"), "{\"nome\":\"" + nomePasta + "\",\"cor\":\"#00ff00\",\"idMesaVirtualGaveta\":\"" + idGaveta + "\"}"));
		String idPasta = idPorNome("MESAVIRTUALPASTA", nomePasta);
		String idDocumento = novoDocumento();
		assertSucesso(chamar(post("/mesa-virtual/pasta/mover-documentos"), "{\"idMesaVirtualPasta\":\"" + idPasta + "\",\"documentos\":[{\"idDocumento\":\"" + idDocumento + "\"}]}"));
		// The folder is new, so the moved document is the only row under data.
		JsonObject lista = chamar(get("/mesa-virtual/pasta/documentos").param("idMesaVirtualPasta", idPasta), null).getAsJsonObject();
		assertEquals(idDocumento, lista.getAsJsonArray("data").get(0).getAsJsonObject().get("idDocumento").getAsString());
		assertEquals("A pasta está sendo utilizada.", mensagem(chamar(delete("/mesa-virtual/pasta/" + idPasta), null)));
	}

	/** A drawer whose folders hold no documents is deleted. */
	@Test
	void excluirGavetaSemDocumentos() throws Exception {
		// prepararCliente creates no documents, so the drawer's only folder is empty here.
		String idGaveta = linhaBanco("SELECT IDMESAVIRTUALGAVETA FROM MESAVIRTUALPASTA WHERE IDMESAVIRTUALPASTA = ?", idPastaInicial);
		assertSucesso(chamar(delete("/mesa-virtual/gaveta/" + idGaveta), null));
	}

	/** A drawer's name is refused again within its client only. */
	@Test
	void gavetaDeMesmoNomeEmOutroCliente() throws Exception {
		// Rebuilds the first drawer's name as "Gaveta " plus the initial folder's name; the other
		// fields differ from that drawer, so only the name repeats.
		String gaveta = "{\"nome\":\"Gaveta " + linhaBanco("SELECT NOME FROM MESAVIRTUALPASTA WHERE IDMESAVIRTUALPASTA = ?", idPastaInicial)
				+ "\",\"cor\":\"#ff0000\",\"tipoRegistro\":\"DOCUMENTO\",\"particular\":false,\"nomePastaInicial\":\"Entrada\"}";
		assertEquals("Já existe uma Gaveta com essa descrição.", mensagem(chamar(post("/mesa-virtual/gaveta"), gaveta)));
		// Every later chamar in this test sends the returned token, and the same body is then
		// expected to succeed.
		token = TokenDeClienteNovo.de(token);
		assertSucesso(chamar(post("/mesa-virtual/gaveta"), gaveta));
	}

	/** A spreadsheet in the old Excel format passes the file check. */
	@Test
	void validadorAceitaPlanilhaXls() throws Exception {
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		// HSSFWorkbook writes the binary .xls format; a single text cell makes it a real
		// spreadsheet file.
		try (HSSFWorkbook planilha = new HSSFWorkbook()) {
			planilha.createSheet("Plan1").createRow(0).createCell(0).setCellValue("Total");
			planilha.write(xls);
		}
		// The validator call carries no Authorization header and answers asynchronously, so this
		// perform only starts the request and asyncDispatch fetches the final body.
		MvcResult validacao = mockMvc.perform(multipart("/mesa-virtual/validador/documento")
				.file(new MockMultipartFile("arquivo", "custos.xls", "application/vnd.ms-excel", xls.toByteArray()))).andReturn();
		mockMvc.perform(asyncDispatch(validacao)).andExpect(content().string("true"));
	}

	/** The administrator's combo lists every local of the client (no restriction by membership). */
	@Test
	void comboDeLocaisDoAdministrador() throws Exception {
		String nome = "Local " + UUID.randomUUID();
		try (Connection banco = conectar("")) {
			// Only the LOCALTRAMITACAO row is written, straight to the database, with a random
			// CODIGO below 1,000,000,000 and the admin as creator.
			executar(banco, "INSERT INTO LOCALTRAMITACAO (IDLOCALTRAMITACAO, IDCLIENTE, CODIGO, ATIVO, NOME, IDUSUARIOCRIADOR, DATACRIACAO) VALUES (?, ?, ?, 'S', ?, ?, NOW())",
					UUID.randomUUID().toString(), ID_CLIENTE, (int) (Math.random() * 1_000_000_000), nome, ID_ADMIN);
		}
		// The whole reply is searched as text, since only the local's presence matters.
		assertTrue(chamar(get("/mesa-virtual/local-tramitacao-combo"), null).toString().contains(nome));
	}

	/** An upload of separate files needs each file's size; a second upload of the same name gets a unique one. */
	@Test
	void uploadDeDocumentosSeparados() throws Exception {
		String nome = UUID.randomUUID() + ".pdf";
		// anexo is left without its closing brace so each call appends its own fields before
		// closing.
		String anexo = "{\"nome\":\"" + nome + "\",\"anexo\":\"" + pdf() + "\"";
		String corpo = "{\"idMesaVirtualPasta\":\"" + idPastaInicial + "\",\"salvarDocumentosSeparadamente\":true,\"anexos\":[";
		assertEquals("tamanhoAnexo não pode ser nulo.", mensagem(chamar(post("/mesa-virtual/upload-documentos"), corpo + anexo + "}]}")));
		// Two identical uploads under one file name; the second is stored with _1 before the
		// extension, e.g. x.pdf and x_1.pdf, as the lookups below check.
		assertSucesso(chamar(post("/mesa-virtual/upload-documentos"), corpo + anexo + ",\"tamanho\":1}]}"));
		assertSucesso(chamar(post("/mesa-virtual/upload-documentos"), corpo + anexo + ",\"tamanho\":1}]}"));
		assertNotNull(idPorNome("DOCUMENTO", nome));
		assertNotNull(idPorNome("DOCUMENTO", nome.replace(".pdf", "_1.pdf")));
	}

	/** The selected documents come back in one ZIP, each named by its number and name. */
	@Test
	void baixarDocumentosEmZip() throws Exception {
		String idDocumento = novoDocumento();
		// CODIGO and NOME build the expected entry name, e.g. code 17 and name x.pdf give
		// 17-x.pdf.
		String[] documento = linhaBanco2("SELECT CODIGO, NOME FROM DOCUMENTO WHERE IDDOCUMENTO = ?", idDocumento);
		// Sent through mockMvc, not chamar, because the reply is a binary ZIP rather than JSON.
		MockHttpServletResponse resposta = mockMvc.perform(post("/mesa-virtual/documentos/baixar").header("Authorization", token).contentType(MediaType.APPLICATION_JSON)
				.content("{\"documentos\":[{\"idDocumento\":\"" + idDocumento + "\"}]}")).andReturn().getResponse();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(resposta.getContentAsByteArray()))) {
			// Only the first entry is checked, since the request holds one document.
			assertEquals(documento[0] + "-" + documento[1], zip.getNextEntry().getName());
		}
	}

	/** Linked signers put the document up for signature, and the signer is mailed the link through the client's SMTP server. */
	@Test
	void vincularAssinantesEEnviarEmail() throws Exception {
		String idDocumento = novoDocumento();
		vincular(idDocumento, idMaria, true);
		// Binding a compulsory signer alone moves the new document to ENCAMINHADO_ASSINATURA.
		assertEquals("ENCAMINHADO_ASSINATURA", documento(idDocumento).get("situacao").getAsString());
		// GreenMail listens on a free port with authentication off, and garantirConfigEmail points
		// the client's mail configuration at that port.
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort()).withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		smtp.start();
		garantirConfigEmail(mockMvc, token, smtp.getSmtp().getPort());
		try {
			assertSucesso(chamar(post("/mesa-virtual/enviar-email-assinatura"), "{\"idsDocumentos\":[\"" + idDocumento + "\"],\"assunto\":\"Assinar\",\"corpo\":\"<p>Assine</p>\","
					+ "\"emailInterno\":[{\"id\":\"" + idMaria + "\",\"nome\":\"MARIA\",\"email\":\"" + emailMaria + "\",\"externo\":false}]}"));
			// Waits up to 10,000 ms for one message, since the reply may come before the mail is
			// delivered.
			assertTrue(smtp.waitForIncomingEmail(10000, 1));
			assertEquals(emailMaria, smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
			// The raw message is read as ISO-8859-1 and the quoted-printable soft breaks are
			// dropped, so a link split across lines is joined again; only the id's first 20
			// characters are sought.
			assertTrue(new String(smtp.getReceivedMessages()[0].getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1).replace("=\r\n", "").contains(idDocumento.substring(0, 20)));
		} finally {
			// Stopping the server and restoring SMTP_LOCAL in finally keeps later tests from
			// sending to a port that is no longer listening.
			smtp.stop();
			garantirConfigEmail(mockMvc, token, SMTP_LOCAL);
		}
	}

	/** The signer's corrected address gets the resent mail. */
	@Test
	void corrigirEmailDoAssinanteEReenviar() throws Exception {
		String idDocumento = novoDocumento();
		// Unlike vincular, this binding also carries the signer's e-mail, subject and body, which
		// the resend below works from.
		assertSucesso(chamar(post("/mesa-virtual/documentos/vincular-assinantes"), "{\"documentos\":[{\"idDocumento\":\"" + idDocumento + "\"}],\"assinantes\":[{\"idPessoa\":\""
				+ idMaria + "\",\"obrigatorio\":true,\"email\":\"" + emailMaria + "\",\"assuntoEmail\":\"Assinar\",\"corpoEmail\":\"<p>Assine</p>\"}]}"));
		// The only signer's idDocumentoAssinatura names the signature row whose address is
		// replaced.
		String idAssinatura = documento(idDocumento).getAsJsonArray("assinantes").get(0).getAsJsonObject().get("idDocumentoAssinatura").getAsString();
		String novo = UUID.randomUUID() + "@example.org";
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort()).withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		smtp.start();
		garantirConfigEmail(mockMvc, token, smtp.getSmtp().getPort());
		try {
			// The reply is not asserted; the recipient of the received mail is the check.
			chamar(put("/mesa-virtual/atualizar-reenviar-email-assinante"), "{\"idDocumentoAssinatura\":\"" + idAssinatura + "\",\"nome\":\"MARIA\",\"email\":\"" + novo + "\"}");
			assertTrue(smtp.waitForIncomingEmail(10000, 1));
			assertEquals(novo, smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
		} finally {
			smtp.stop();
			garantirConfigEmail(mockMvc, token, SMTP_LOCAL);
		}
	}

	/** A signer group deleted twice is not found the second time. */
	@Test
	void excluirGrupoAssinanteDuasVezes() throws Exception {
		String nome = "Grupo " + UUID.randomUUID();
		assertSucesso(chamar(post("/mesa-virtual/grupo-assinante"), "{\"nome\":\"" + nome + "\",\"assinantes\":[{\"idPessoa\":\"" + idMaria + "\"}]}"));
		String idGrupo = idPorNome("GRUPOASSINANTE", nome);
		// The first delete must succeed for the second to meet a group that no longer exists.
		assertSucesso(chamar(delete("/mesa-virtual/grupo-assinante/" + idGrupo), null));
		assertEquals("Grupo assinante não encontrado.", mensagem(chamar(delete("/mesa-virtual/grupo-assinante/" + idGrupo), null)));
	}

	/** Signing with the login stamps a PAdES signature of the system's keystore; a second signer keeps the document pending. */
	@Test
	void assinaturaAvancadaComLogin() throws Exception {
		String idDocumento = novoDocumento();
		// Both signers are compulsory, so one signature by the session's user cannot conclude the
		// document.
		vincular(idDocumento, idAdmin, true);
		vincular(idDocumento, idMaria, true);
		assertSucesso(chamar(post("/mesa-virtual/documentos/assinar"), "{\"assinaturaLogin\":true,\"url\":\"http://localhost/c\",\"documentos\":[{\"idDocumento\":\"" + idDocumento + "\"}]}"));
		JsonObject documento = documento(idDocumento);
		assertEquals("PENDENTE_ASSINATURA", documento.get("situacao").getAsString());
		// anexo is a data URI; the part after the comma is the Base64 PDF, which PDFBox loads to
		// count signature dictionaries.
		try (PDDocument pdf = Loader.loadPDF(Base64.getDecoder().decode(documento.get("anexo").getAsString().split(",")[1]))) {
			assertEquals(1, pdf.getSignatureDictionaries().size());
		}
	}

	/** A document of the time before PAdES, signed with a certificate that cannot be read, stays unsigned. */
	@Test
	void assinaturaComCertificadoIlegivel() throws Exception {
		String idDocumento = novoDocumento();
		vincular(idDocumento, idAdmin, true);
		try (Connection banco = conectar("")) {
			// The flag is set in the database, not through the API, so signing takes the
			// certificate path with the certificate given in the body.
			executar(banco, "UPDATE DOCUMENTO SET NIVELPADES = 'N' WHERE IDDOCUMENTO = ?", idDocumento);
		}
		// The certificate field holds a few characters that form no certificate.
		assertEquals("Não foi possível assinar o documento com o certificado informado.", mensagem(chamar(post("/mesa-virtual/documentos/assinar"),
				"{\"certificado\":\"AAAA\",\"url\":\"http://localhost/c\",\"documentos\":[{\"idDocumento\":\"" + idDocumento + "\"}]}")));
		// The refused signature leaves the state it had after binding.
		assertEquals("ENCAMINHADO_ASSINATURA", documento(idDocumento).get("situacao").getAsString());
	}

	/** The qualified signature in two calls: the server hands out the attributes, the holder's key signs them, the server finishes the PDF. */
	@Test
	void assinaturaQualificadaEmDuasFases() throws Exception {
		String idDocumento = novoDocumento();
		vincular(idDocumento, idAdmin, true);
		// A fresh 2048-bit RSA pair; its public half goes into the certificate and its private
		// half signs in the second phase.
		KeyPairGenerator gerador = KeyPairGenerator.getInstance("RSA");
		gerador.initialize(2048);
		KeyPair chaves = gerador.generateKeyPair();
		// The CN carries the admin's name and CPF, separated by a colon.
		X500Name nome = new X500Name("CN=ADMINISTRADOR LOCAL:" + CPF_ADMIN);
		// Self-signed, valid from 60,000 ms before now until 86,400,000 ms (one day) after, so it
		// is already valid when the server checks it.
		byte[] certificado = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(nome, BigInteger.ONE,
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000), nome, chaves.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(chaves.getPrivate()))).getEncoded();
		// Phase one returns, per document, the bytes to sign plus the ids of the pending signature
		// and of the signature row; only the first item is used.
		JsonObject preparada = chamar(post("/mesa-virtual/documentos/preparar-assinatura-qualificada"), "{\"certificado\":\"" + Base64.getEncoder().encodeToString(certificado)
				+ "\",\"url\":\"http://localhost/c\",\"documentos\":[{\"idDocumento\":\"" + idDocumento + "\"}]}").getAsJsonArray().get(0).getAsJsonObject();
		// The test acts as the key holder and signs exactly those bytes; a signature over other
		// bytes or with another key would not verify against the certificate sent in phase one.
		Signature assinador = Signature.getInstance("SHA256withRSA");
		assinador.initSign(chaves.getPrivate());
		assinador.update(Base64.getDecoder().decode(preparada.get("dataToSignBase64").getAsString()));
		// Phase two is a JSON array with one item per document, echoing both ids with the Base64
		// signature.
		assertSucesso(chamar(post("/mesa-virtual/documentos/finalizar-assinatura-qualificada"), "[{\"idAssinaturaPendente\":\"" + preparada.get("idAssinaturaPendente").getAsString()
				+ "\",\"idDocumentoAssinatura\":\"" + preparada.get("idDocumentoAssinatura").getAsString() + "\",\"assinaturaBase64\":\""
				+ Base64.getEncoder().encodeToString(assinador.sign()) + "\"}]"));
		JsonObject assinante = documento(idDocumento).getAsJsonArray("assinantes").get(0).getAsJsonObject();
		assertTrue(assinante.get("assinado").getAsBoolean() && assinante.get("qualificada").getAsBoolean());
	}

	/** The external signer opens the link without a session and signs with the code mailed to them (the CPF's last four digits). */
	@Test
	void assinanteExternoAssinaComOCodigo() throws Exception {
		String idDocumento = novoDocumento();
		vincular(idDocumento, idMaria, true);
		String idAssinatura = documento(idDocumento).getAsJsonArray("assinantes").get(0).getAsJsonObject().get("idDocumentoAssinatura").getAsString();
		String base = "/mesa-virtual/consultar-documento/";
		// Opened with no Authorization header, as the mailed link would be; the reply names the
		// bound signer.
		JsonObject aberto = JsonParser.parseString(mockMvc.perform(get(base + ID_CLIENTE + "/" + idAssinatura)).andReturn().getResponse().getContentAsString()).getAsJsonObject();
		assertEquals("MARIA DA SILVA", aberto.getAsJsonObject("retorno").getAsJsonObject("assinante").get("nome").getAsString());
		// corpo stops inside the quotes of codigoValidacaoAssinante, so each call appends only the
		// code and the closing.
		String corpo = "{\"assinaturaAvancada\":true,\"url\":\"http://localhost/c\",\"documentos\":[{\"idDocumento\":\"" + idDocumento + "\"}],\"codigoValidacaoAssinante\":\"";
		// 0000 differs from the last four digits of CPF_MARIA and is refused.
		assertEquals("Não foi possível validar os dados informados. Verifique e tente novamente.",
				mensagem(chamarSemSessao(base + "assinar/" + ID_CLIENTE + "/" + idAssinatura, corpo + "0000\"}")));
		// substring(7) of the eleven-digit CPF keeps its last four digits, here 5746.
		assertSucesso(chamarSemSessao(base + "assinar/" + ID_CLIENTE + "/" + idAssinatura, corpo + CPF_MARIA.substring(7) + "\"}"));
		// The only compulsory signer has signed, so the document is CONCLUIDO.
		assertEquals("CONCLUIDO", documento(idDocumento).get("situacao").getAsString());
	}

	/** A pending compulsory signature holds off archiving; a cancelled document is not cancelled twice. */
	@Test
	void situacaoDoDocumento() throws Exception {
		String idDocumento = novoDocumento();
		vincular(idDocumento, idMaria, true);
		// One body, with the cancel justification, serves the archive call and both cancel calls.
		String lote = "{\"justificativaCancelamento\":\"Erro\",\"documentos\":[{\"idDocumento\":\"" + idDocumento + "\"}]}";
		assertEquals("Documentos pendentes de assinatura OBRIGATÓRIA não podem ser concluídos ou arquivados", mensagem(chamar(post("/mesa-virtual/documentos/arquivar"), lote)));
		assertSucesso(chamar(post("/mesa-virtual/documentos/cancelar"), lote));
		assertEquals("CANCELADO", documento(idDocumento).get("situacao").getAsString());
		assertEquals("Documentos cancelados não podem ser cancelados novamente.", mensagem(chamar(post("/mesa-virtual/documentos/cancelar"), lote)));
	}

	/**
	 * A document with signers is deleted only with a justification, and a refused batch keeps
	 * every file, also that of a document without signers before it.
	 */
	@Test
	void excluirDocumentoComAssinantes() throws Exception {
		String idSemAssinantes = novoDocumento();
		String idDocumento = novoDocumento();
		vincular(idDocumento, idMaria, true);
		// Builds the file's path in SQL as the client's DIRETORIOARQUIVO, a slash and the
		// document's NOMEARQUIVO, using || concatenation.
		String arquivo = "SELECT p.DIRETORIOARQUIVO || '/' || d.NOMEARQUIVO FROM DOCUMENTO d JOIN PARAMETRO p ON p.IDCLIENTE = d.IDCLIENTE WHERE d.IDDOCUMENTO = ?";
		// The batch lists the document without signers first, and the opening brace is left out so
		// the second call can put a justification in front.
		String lote = "\"documentos\":[{\"idDocumento\":\"" + idSemAssinantes + "\"},{\"idDocumento\":\"" + idDocumento + "\"}]}";
		assertEquals("Justificativa obrigatória para documento com assinaturas.", mensagem(chamar(post("/mesa-virtual/documentos/excluir"), "{" + lote)));
		assertTrue(new File(linhaBanco(arquivo, idSemAssinantes)).exists());
		assertTrue(new File(linhaBanco(arquivo, idDocumento)).exists());
		assertSucesso(chamar(post("/mesa-virtual/documentos/excluir"), "{\"justificativaExclusao\":\"Enviado errado\"," + lote));
		// After success the first document's file is gone, while the signed one keeps its row with
		// DATAEXCLUSAO set and the justification stored.
		assertFalse(new File(linhaBanco(arquivo, idSemAssinantes)).exists());
		assertEquals("Enviado errado", linhaBanco("SELECT JUSTIFICATIVAEXCLUSAO FROM DOCUMENTO WHERE IDDOCUMENTO = ? AND DATAEXCLUSAO IS NOT NULL", idDocumento));
	}

	/** A share whose deadline has passed is refused; a shared document reaches the person's share rows in the background. */
	@Test
	void compartilharDocumento() throws Exception {
		String idDocumento = novoDocumento();
		// corpo stops inside the dataPrazoAcesso string so each call appends its own deadline.
		String corpo = "{\"idsDocumento\":[\"" + idDocumento + "\"],\"codigosPessoas\":[" + codigoMaria + "],\"tipoAcesso\":\"VISUALIZAR\",\"dataPrazoAcesso\":\"";
		// The expired deadline is checked by HTTP status 400, through mockMvc directly rather than
		// chamar.
		assertEquals(400, mockMvc.perform(post("/mesa-virtual/compartilhar").header("Authorization", token).contentType(MediaType.APPLICATION_JSON)
				.content(corpo + "2020-01-01T00:00:00.000+00:00\"}")).andReturn().getResponse().getStatus());
		chamar(post("/mesa-virtual/compartilhar"), corpo + "2099-01-01T00:00:00.000+00:00\"}");
		String compartilhado = null;
		// Polls up to 50 times at 100 ms, about 5 s; linhaBanco yields null while linha gives no
		// row, which keeps the loop going.
		for (int i = 0; i < 50 && compartilhado == null; i++) {
			Thread.sleep(100);
			compartilhado = linhaBanco("SELECT TIPOACESSO FROM DOCUMENTOCOMPARTILHADO WHERE IDDOCUMENTO = ? AND IDPESSOA = ?", idDocumento, idMaria);
		}
		assertEquals("VISUALIZAR", compartilhado);
	}

	/** Replacing an open document's file keeps the old one on record and drops the signers it had. */
	@Test
	void substituirDocumento() throws Exception {
		String idDocumento = novoDocumento();
		vincular(idDocumento, idMaria, true);
		String codigo = linhaBanco("SELECT CODIGO FROM DOCUMENTO WHERE IDDOCUMENTO = ?", idDocumento);
		// The replacement addresses the document by number and year, CODIGO and EXERCICIO read
		// from its row, not by id.
		assertSucesso(chamar(post("/substituir-doc/substituir"), "{\"numero\":" + codigo + ",\"exercicio\":" + linhaBanco("SELECT EXERCICIO FROM DOCUMENTO WHERE IDDOCUMENTO = ?", idDocumento)
				+ ",\"anexo\":\"" + pdf() + "\",\"nome\":\"Nova versao.pdf\",\"motivo\":\"Corrigido\",\"paginar\":false}"));
		JsonObject documento = documento(idDocumento);
		assertEquals("Nova versao.pdf", documento.get("nome").getAsString());
		assertEquals(0, documento.getAsJsonArray("assinantes").size());
		// The previous file's reason is kept in ANEXODOCANTERIOR, keyed by IDTABELA equal to the
		// document's id.
		assertEquals("Corrigido", linhaBanco("SELECT MOTIVO FROM ANEXODOCANTERIOR WHERE IDTABELA = ?", idDocumento));
	}

	/** A Web Plano session opened at the SCP Web stand-in, with the folder of E-Processos, and closed there. */
	@Test
	void sessaoWebPlanoAbertaEEncerrada() throws Exception {
		// The session is opened with a key and the client id; the reply carries the session's
		// idToken and the integrated folder's id, which must not be blank.
		JsonObject sessao = chamar(post("/mesa-virtual/sessao-web-plano"), "{\"key\":\"chave\",\"idCliente\":\"" + ID_CLIENTE + "\"}").getAsJsonObject();
		String idToken = sessao.get("idToken").getAsString();
		assertFalse(sessao.get("idPastaIntegrada").getAsString().isBlank(), sessao.toString());
		// scpWeb reads /auth/sessao/<id> from the other server; its dados must echo the same
		// idToken.
		assertEquals(idToken, scpWeb("/auth/sessao/" + idToken).getAsJsonObject("dados").get("idToken").getAsString());
		// Closing answers with an empty mensagens array rather than a SUCESSO message, so
		// assertSucesso does not apply.
		assertEquals(0, chamar(delete("/mesa-virtual/sessao-web-plano/" + idToken), null).getAsJsonObject().getAsJsonArray("mensagens").size());
		// Once closed, the other server answers with dados as JSON null.
		assertTrue(scpWeb("/auth/sessao/" + idToken).get("dados").isJsonNull());
	}

	/**
	 * Creates a one-page document in idPastaInicial under a UUID name and finds its id by that
	 * name; success is asserted first so the lookup never runs after a failed create.
	 */
	private String novoDocumento() throws Exception {
		String nome = UUID.randomUUID() + ".pdf";
		assertSucesso(chamar(post("/mesa-virtual/documentos"), "{\"nome\":\"" + nome + "\",\"anexos\":[\"" + pdf() + "\"],\"idMesaVirtualPasta\":\"" + idPastaInicial + "\"}"));
		return idPorNome("DOCUMENTO", nome);
	}

	/**
	 * Binds one signer, compulsory or not, without any e-mail data.
	 */
	private void vincular(String idDocumento, String idPessoa, boolean obrigatorio) throws Exception {
		assertSucesso(chamar(post("/mesa-virtual/documentos/vincular-assinantes"), "{\"documentos\":[{\"idDocumento\":\"" + idDocumento + "\"}],"
				+ "\"assinantes\":[{\"idPessoa\":\"" + idPessoa + "\",\"obrigatorio\":" + obrigatorio + "}]}"));
	}

	/**
	 * Unwraps retorno, which carries the situacao, nome, anexo and assinantes that the tests read.
	 */
	private JsonObject documento(String idDocumento) throws Exception {
		return chamar(get("/mesa-virtual/documentos/" + idDocumento), null).getAsJsonObject().getAsJsonObject("retorno");
	}

	/**
	 * A blank one-page PDF saved by PDFBox and returned as a data URI, the form the create, upload
	 * and replace bodies carry.
	 */
	private static String pdf() throws Exception {
		try (PDDocument pdf = new PDDocument(); ByteArrayOutputStream saida = new ByteArrayOutputStream()) {
			pdf.addPage(new PDPage());
			pdf.save(saida);
			return "data:application/pdf;base64," + Base64.getEncoder().encodeToString(saida.toByteArray());
		}
	}

	/**
	 * Adds the current token on every call and a JSON body only when corpo is not null, so GET and
	 * DELETE go without content; UTF-8 decoding keeps accented messages equal to the expected
	 * text.
	 */
	private JsonElement chamar(MockHttpServletRequestBuilder pedido, String corpo) throws Exception {
		pedido.header("Authorization", token);
		if (corpo != null) {
			pedido.contentType(MediaType.APPLICATION_JSON).content(corpo);
		}
		return JsonParser.parseString(mockMvc.perform(pedido).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
	}

	/**
	 * A POST like chamar but with no Authorization header, for the external signer's link.
	 */
	private JsonElement chamarSemSessao(String url, String corpo) throws Exception {
		return JsonParser.parseString(mockMvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(corpo)).andReturn().getResponse()
				.getContentAsString(StandardCharsets.UTF_8));
	}

	/**
	 * Text of the first message; it throws when mensagens is absent or empty.
	 */
	private static String mensagem(JsonElement resposta) {
		return resposta.getAsJsonObject().getAsJsonArray("mensagens").get(0).getAsJsonObject().get("mensagem").getAsString();
	}

	/**
	 * Only the first message's tipo is checked, and the whole reply is printed on failure.
	 */
	private static void assertSucesso(JsonElement resposta) {
		JsonObject primeira = resposta.getAsJsonObject().getAsJsonArray("mensagens").get(0).getAsJsonObject();
		assertEquals("SUCESSO", primeira.get("tipo").getAsString(), resposta.toString());
	}

	/**
	 * The id column comes from the table name, e.g. DOCUMENTO gives SELECT IDDOCUMENTO FROM
	 * DOCUMENTO WHERE NOME = ?; only the first row is used, hence the UUID names.
	 */
	private static String idPorNome(String tabela, String nome) throws Exception {
		return linhaBanco("SELECT ID" + tabela + " FROM " + tabela + " WHERE NOME = ?", nome);
	}

	/**
	 * First column of the row, or null when linha finds none.
	 */
	private static String linhaBanco(String sql, Object... valores) throws Exception {
		String[] linha = linhaBanco2(sql, valores);
		return linha == null ? null : linha[0];
	}

	/**
	 * Each query opens and closes its own connection.
	 */
	private static String[] linhaBanco2(String sql, Object... valores) throws Exception {
		try (Connection banco = conectar("")) {
			return linha(banco, sql, valores);
		}
	}
}
