/*
 * Drives process opening and everything that depends on an opened process through MockMvc, and
 * checks the JSON, PDF and e-mail replies. prepararUmaVez runs before each test but works only
 * while the static token is null. It fills the static fields: the admin token, the system
 * parameters, the fresh unit and the always-released external type. All tests then share these.
 * Each test opens its own processes with a fresh CPF through abrir, which posts the full opening
 * form. criarTipo builds flow types tied to the fresh group and unit. Checks that the REST replies
 * can't show read the database directly through sql, on a separate JDBC connection.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import br.com.seltebex.tramitacaoprocesso.BancoDeTeste;
import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;
import br.com.seltebex.tramitacaoprocesso.controller.configuracao.email.ConfiguracaoEmailService;
import br.com.seltebex.tramitacaoprocesso.controller.configuracao.email.ReCaptchaResponse;
import br.com.seltebex.utils.configuracao.ConfiguracaoDTO;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.time.Year;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Opening a process and what rests on an opened one, through the program's REST calls: opening by
 * a requester and by another system with the access key, the citizen's list, the
 * public lookup by code and by anonymous password, the ficha PDF, the "forgot my
 * process number" e-mail (needs an SMTP server on localhost:2525), the satisfaction survey,
 * the authenticity of an attachment signed at opening and the reCAPTCHA site key and
 * rules. The units, types and flows are made once per run with fresh names.
 */
class AberturaEConsultaProcessoRestTest extends ContextoDoProgramaTest {

	/**
	 * Eight characters of a random UUID, appended to every unit, group, type and text made here so
	 * that name lookups find only this run's rows.
	 */
	private static final String SUFIXO = UUID.randomUUID().toString().substring(0, 8);
	private static final int TOLEDO = 4127700;
	/**
	 * The current year is the exercise used in lookup paths and in the e-mail body pattern, since
	 * opened processes are numbered within it.
	 */
	private static final int EXERCICIO = Year.now().getValue();

	/**
	 * The static fields are filled once per class load and read by every test. A null token means
	 * setup has not run yet.
	 */
	private static String token;
	private static JsonObject parametro;
	private static String idLocal;
	private static String idTipoExterno;

	@Autowired
	private ConfiguracaoEmailService configuracaoEmailService;

	@BeforeEach
	void prepararUmaVez() throws Exception {
		if (token != null) {
			return;
		}
		token = token("admin", "admin");
		// No endpoint puts an SCP person of the example rows (MARIA, 1) in database 1, which a
		// unit's responsible person must be.
		assertEquals("1", BancoDeTeste.garantirPessoa(ID_CLIENTE, "41829365746", "MARIA DA SILVA", "maria.silva@example.org")[0]);
		BancoDeTeste.garantirParametro(mockMvc, token);
		// The stored parameters are read back after garantirParametro ensures they exist. The file
		// directory they name is created so that writes of attachments and files have somewhere to
		// go.
		parametro = json(chamar(get("/parametro"), null)).getAsJsonObject("parametro");
		new File(parametro.get("diretorioArquivo").getAsString()).mkdirs();
		// This decree text is later expected on the advanced signature of an attachment signed at
		// opening.
		parametro.addProperty("artigoDecretoAssinatura", "Decreto de teste " + SUFIXO);
		chamar(put("/parametro/" + parametro.get("id").getAsString()), Map.of("parametro", parametro));

		// The unit has empty contact fields, and person code 1 with kind 1 is attached to it. Its
		// id is then found by its unique name, because the reply is not read.
		chamar(post("/local-tramitacao"), Map.of("localTramitacao", mapa("ativo", "S", "nome", "Protocolo " + SUFIXO, "cep", "", "rua", "",
				"numero", "", "complemento", "", "bairro", "", "telefone", "", "celular", "", "email", ""),
				"localTramitacaoPessoas", List.of(Map.of("codigo", 1, "tipo", 1))));
		idLocal = valor("SELECT IDLOCALTRAMITACAO FROM LOCALTRAMITACAO WHERE NOME = ?", "Protocolo " + SUFIXO);
		chamar(post("/tipo-fluxo-processo/grupo-tipo-fluxo"), Map.of("grupoTipoFluxoProcesso", Map.of("nome", "Grupo " + SUFIXO, "mostrarGrupo", "S")));
		// This external type has automatic release set to "S", so processes opened on it get a
		// number at once.
		idTipoExterno = criarTipo("Certidao " + SUFIXO, "GERAL", "S", null);
	}

	@Test
	void requerenteAbreProcessoEOConsultaPeloCodigo() throws Exception {
		String cpf = BancoDeTeste.cpfNovo();
		JsonObject retorno = abrir(cpf, idTipoExterno, null, null);

		// The public lookup path is made of code, exercise, requester CPF and client.
		JsonObject consulta = json(chamar(get("/consulta-processo/" + retorno.get("codigo").getAsInt() + "/" + EXERCICIO + "/" + cpf + "/" + ID_CLIENTE), null));
		assertEquals(retorno.get("id").getAsString(), consulta.getAsJsonObject("retorno").get("id").getAsString(), consulta.toString());
		assertEquals("PROCESSO_ABERTO_REQUERENTE", consulta.getAsJsonObject("retorno").get("origem").getAsString());
	}

	@Test
	void processoDoRequerenteSemLiberacaoAutomaticaAguardaLiberacaoSemNumero() throws Exception {
		// With automatic release "N", the opened process has no code yet, so it can only be looked
		// up by its id.
		JsonObject retorno = abrir(BancoDeTeste.cpfNovo(), criarTipo("Alvara " + SUFIXO, "GERAL", "N", null), null, null);
		assertTrue(retorno.get("codigo").isJsonNull(), retorno.toString());

		String consulta = chamar(get("/consulta-processo/" + retorno.get("id").getAsString()).param("idCliente", ID_CLIENTE), null);
		assertTrue(consulta.contains("O processo ainda está aguardando para ser liberado."), consulta);
	}

	@Test
	void outroSistemaAbreProcessoComAChaveDeAcesso() throws Exception {
		String cpf = BancoDeTeste.cpfNovo();
		abrir(cpf, idTipoExterno, null, null); // registers the requester, with address, in the SCP database
		Map<String, Object> documento = Map.of("dadosSolicitacao", Map.of("idTipoFluxoProcesso", idTipoExterno, "descricao", "Licitacao " + SUFIXO,
				"origem", "SCP_LICITACAO", "datainicial", LocalDateTime.now().minusSeconds(ThreadLocalRandom.current().nextInt(1, 30_000_000))
						.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))), "dadosRequerente", Map.of("cpfCnpj", cpf, "nome", "Requerente " + cpf, "email", "requerente@exemplo.local"));
		// A multipart part named "documento", with an empty file name, that carries the request as
		// JSON.
		MockMultipartFile parte = new MockMultipartFile("documento", "", MediaType.APPLICATION_JSON_VALUE, new Gson().toJson(documento).getBytes());

		MockHttpServletResponse resposta = mockMvc.perform(multipart("/integracao/abertura-processo/" + parametro.get("chaveDeAcesso").getAsString())
				.file(parte).param("codEntidade", "1")).andReturn().getResponse();
		assertEquals(200, resposta.getStatus(), resposta.getContentAsString());
		assertNotNull(json(resposta.getContentAsString()).getAsJsonObject("retorno").get("codigo").getAsNumber());

		// datainicial may be left out; the process then gets the time it is opened.
		Map<String, Object> semData = Map.of("dadosSolicitacao", Map.of("idTipoFluxoProcesso", idTipoExterno, "descricao", "Licitacao " + SUFIXO,
				"origem", "SCP_LICITACAO"), "dadosRequerente", documento.get("dadosRequerente"));
		resposta = mockMvc.perform(multipart("/integracao/abertura-processo/" + parametro.get("chaveDeAcesso").getAsString())
				.file(new MockMultipartFile("documento", "", MediaType.APPLICATION_JSON_VALUE, new Gson().toJson(semData).getBytes()))
				.param("codEntidade", "1")).andReturn().getResponse();
		assertEquals(200, resposta.getStatus(), resposta.getContentAsString());
		assertNotNull(json(resposta.getContentAsString()).getAsJsonObject("retorno").get("codigo").getAsNumber());

		// A random access key and no codEntidade must be refused with 400 and the invalid-key
		// message.
		resposta = mockMvc.perform(multipart("/integracao/abertura-processo/" + UUID.randomUUID()).file(parte)).andReturn().getResponse();
		assertEquals(400, resposta.getStatus());
		assertTrue(resposta.getContentAsString().contains("Chave de acesso inválida."));
	}

	@Test
	void listaOsProcessosDoRequerente() throws Exception {
		String cpf = BancoDeTeste.cpfNovo();
		JsonObject retorno = abrir(cpf, idTipoExterno, null, null);

		// The CPF is fresh, so exactly one process, the one just opened, must be listed on the
		// first page of ten.
		JsonObject lista = json(chamar(get("/cidadao").param("cpfCnpj", cpf).param("skip", "0").param("take", "10"), token));
		assertEquals(1, lista.get("totalCount").getAsInt(), lista.toString());
		assertEquals(1, lista.getAsJsonArray("data").size());
		assertEquals(retorno.get("id").getAsString(), lista.getAsJsonArray("data").get(0).getAsJsonObject().get("idProcesso").getAsString());
		// without a login, as /externo/pesquisar
		assertEquals(401, mockMvc.perform(get("/cidadao").param("cpfCnpj", cpf)).andReturn().getResponse().getStatus());
	}

	/** A user with no person in the client gets no units in the opening's combo. */
	@Test
	void usuarioSemPessoaNoClienteNaoTemLocais() throws Exception {
		// The reply's data array must be empty, not an error.
		String resposta = chamar(get("/abertura-processo/local-tramitacao-usuario"), null, TokenDeClienteNovo.de(token));
		assertEquals(0, json(resposta).getAsJsonArray("data").size(), resposta);
	}

	@Test
	void anonimoConsultaPelaSenhaRecebidaNaAbertura() throws Exception {
		String idTipoAnonimo = criarTipo("Denuncia " + SUFIXO, "ANONIMO", "S", null);
		// The anonymous form sends no CPF or name, only the urgency, and an empty process address.
		Map<String, Object> formulario = Map.of("dadosSolicitacao", Map.of("idTipoFluxoProcesso", idTipoAnonimo, "liAceito", "S", "descricao", "Denuncia"),
				"dadosRequerente", Map.of("nivelUrgencia", "BAIXA"), "dadosProcesso", mapa("mesmoEndereco", false, "mesmoRequerente", false,
						"cep", "", "endereco", "", "numero", "", "bairro", "", "assinar", false, "assinaturaLogin", false));
		// This anonymous opening goes to the client path without codEntidade. Its password comes
		// back at the top level of the reply, beside "retorno".
		JsonObject aberto = json(chamar(post("/abertura-processo/" + ID_CLIENTE), formulario));
		String senha = aberto.get("senhaAnonimo").getAsString();

		// The portal sends the password Base64-encoded once more (SenhaAnonimoController.decodeUrl).
		JsonObject consulta = json(chamar(get("/consulta-processo/anonimo/" + ID_CLIENTE)
				.param("senhaAnonimo", Base64.getEncoder().encodeToString(senha.getBytes())), null));
		assertEquals(aberto.getAsJsonObject("retorno").get("id").getAsString(), consulta.getAsJsonObject("retorno").get("id").getAsString());
		assertEquals("Anônimo", consulta.getAsJsonObject("retorno").get("nomeRequerente").getAsString());
	}

	@Test
	void geraAFichaDoProcessoEmPdf() throws Exception {
		String id = abrir(BancoDeTeste.cpfNovo(), idTipoExterno, null, null).get("id").getAsString();

		MockHttpServletResponse resposta = mockMvc.perform(post("/consulta-ficha/consulta-entrada-pdf/" + id + "/" + ID_CLIENTE)
				.contentType(MediaType.APPLICATION_JSON).content("{\"idProcesso\":\"" + id + "\",\"documentos\":[]}")).andReturn().getResponse();
		assertEquals("application/pdf", resposta.getContentType());
		// PDF files begin with "%PDF". new String(bytes, 0, 5) throws if the reply is shorter than
		// five bytes.
		assertTrue(new String(resposta.getContentAsByteArray(), 0, 5).startsWith("%PDF"));
	}

	@Test
	void enviaPorEmailOsProcessosEsquecidosESiteKeyDoRecaptcha() throws Exception {
		String cpf = BancoDeTeste.cpfNovo();
		abrir(cpf, idTipoExterno, null, null);
		BancoDeTeste.garantirConfigEmail(mockMvc, token, BancoDeTeste.SMTP_LOCAL);
		// "#PROTOCOLOS" in the body template is replaced by the requester's process list. The site
		// key gets a unique value so the later lookup proves it reads this row.
		sql(false, "UPDATE CONFIGEMAIL SET ASSUNTOEMAILESQUECINUMEROPROCESSO = 'Aviso', CORPOEMAILESQUECINUMEROPROCESSO = '#PROTOCOLOS', "
				+ "CORPOEMAILESQUECINUMEROPROCNAOENCONTRADO = 'Nenhum', RECAPTCHASITEKEY = ? WHERE IDCLIENTE = ?", "chave-" + SUFIXO, ID_CLIENTE);

		String resposta = chamar(post("/esqueci-processo/" + cpf + "/" + EXERCICIO + "/" + ID_CLIENTE), null);
		assertTrue(resposta.contains("Foi enviado e-mail para o e-mail vinculado ao CPF/CNPJ."), resposta);
		// A CPF with no processes gets the not-found message instead of an e-mail.
		assertTrue(chamar(post("/esqueci-processo/" + BancoDeTeste.cpfNovo() + "/" + EXERCICIO + "/" + ID_CLIENTE), null).contains("CPF/CNPJ não encontrado."));

		JsonObject siteKey = json(chamar(get("/config-email/recuperar-site-key/1"), null));
		assertEquals("chave-" + SUFIXO, siteKey.getAsJsonObject("configEmail").get("recaptchaSiteKey").getAsString());
	}

	/** Signed in: the e-mail configuration of the user's client is found, and the mail lists the processes one a line. */
	@Test
	void emailDeProcessosEsquecidosPeloUsuarioLogado() throws Exception {
		String cpf = BancoDeTeste.cpfNovo();
		abrir(cpf, idTipoExterno, null, null);
		abrir(cpf, idTipoExterno, null, null);
		// An in-memory SMTP server on a free port, with authentication off, receives the mail so
		// its body can be read.
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort()).withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		smtp.start();
		BancoDeTeste.garantirConfigEmail(mockMvc, token, smtp.getSmtp().getPort());
		sql(false, "UPDATE CONFIGEMAIL SET ASSUNTOEMAILESQUECINUMEROPROCESSO = 'Aviso', CORPOEMAILESQUECINUMEROPROCESSO = '#PROTOCOLOS', "
				+ "CORPOEMAILESQUECINUMEROPROCNAOENCONTRADO = 'Nenhum' WHERE IDCLIENTE = ?", ID_CLIENTE);
		try {
			// The path has no client id, so the client must come from the token that chamar adds.
			String resposta = chamar(post("/esqueci-processo/" + cpf + "/" + EXERCICIO), null);
			assertTrue(resposta.contains("Foi enviado e-mail para o e-mail vinculado ao CPF/CNPJ."), resposta);
			String corpo = GreenMailUtil.getBody(smtp.getReceivedMessages()[0]);
			// (?s) lets ".*" span line breaks. The body must list the two processes in a row as
			// "<number> / <exercise><br>".
			assertTrue(corpo.matches("(?s).*\\d+ / " + EXERCICIO + "<br>\\d+ / " + EXERCICIO + "<br>.*"), corpo);
		} finally {
			smtp.stop();
			// The mail configuration goes back to the local SMTP port, so later tests that send
			// mail don't target the stopped server.
			BancoDeTeste.garantirConfigEmail(mockMvc, token, BancoDeTeste.SMTP_LOCAL);
		}
	}

	@Test
	void recaptchaExigeSucessoENotaDeMeioPonto() {
		ReCaptchaResponse limite = new ReCaptchaResponse();
		limite.setSuccess(true);
		// A score of exactly 0.5 with success passes with no messages, so the limit is inclusive.
		limite.setScore(0.5f);
		assertTrue(configuracaoEmailService.validacoesRecaptcha(limite).getMensagens().isEmpty());

		ReCaptchaResponse suspeita = new ReCaptchaResponse();
		// Success is left unset and the score is below 0.5, so both messages come back, suspicious
		// activity first.
		suspeita.setScore(0.4f);
		assertEquals(List.of("Atividade suspeita. Favor refazer operação.", "Token ReCaptcha Inválido. Por favor, verifique sua chave do site."),
				configuracaoEmailService.validacoesRecaptcha(suspeita).getMensagens().stream().map(m -> m.getMensagem()).toList());
	}

	@Test
	void validaORecaptchaComAChaveSecretaDoCliente() throws Exception {
		BancoDeTeste.garantirConfigEmail(mockMvc, token, BancoDeTeste.SMTP_LOCAL);
		sql(false, "UPDATE CONFIGEMAIL SET RECAPTCHASECRETKEY = ? WHERE IDCLIENTE = ?", "segredo-" + SUFIXO, ID_CLIENTE);
		JsonObject aceito = json(chamar(get("/config-email/valida-recaptcha/resposta-" + SUFIXO + "/" + ID_CLIENTE), null));
		assertTrue(aceito.getAsJsonObject("response").get("success").getAsBoolean(), aceito.toString());
		assertEquals(0, aceito.getAsJsonObject("esMensagens").getAsJsonArray("mensagens").size(), aceito.toString());

		// With an empty secret key the reply must carry the "missing-input-secret" error code and
		// the invalid-token message.
		sql(false, "UPDATE CONFIGEMAIL SET RECAPTCHASECRETKEY = '' WHERE IDCLIENTE = ?", ID_CLIENTE);
		String recusado = chamar(get("/config-email/valida-recaptcha/resposta-" + SUFIXO + "/" + ID_CLIENTE), null);
		assertTrue(recusado.contains("missing-input-secret") && recusado.contains("Token ReCaptcha Inválido"), recusado);
	}

	@Test
	void respondeAPesquisaDeSatisfacao() throws Exception {
		String id = abrir(BancoDeTeste.cpfNovo(), idTipoExterno, null, null).get("id").getAsString();
		String pergunta = "Como avalia o atendimento " + SUFIXO + "?";
		// The question is sent as JSON in the form parameter "values", not in the body, so chamar
		// is not used here.
		mockMvc.perform(post("/pergunta-pesquisa").header("Authorization", token)
				.param("values", new Gson().toJson(Map.of("ativo", "S", "idTipoRespostaPesquisa", 3, "pergunta", pergunta)))).andReturn();
		assertTrue(chamar(get("/pesquisa-satisfacao/" + ID_CLIENTE), null).contains(pergunta));

		String resposta = chamar(post("/pesquisa-satisfacao/" + id), Map.of("respostas", List.of(Map.of("idTipoRespostaPesquisa", 3, "pergunta", pergunta, "resposta", "5"))));
		assertTrue(resposta.contains("SUCESSO"), resposta);
		assertEquals("5", valor("SELECT RESPOSTA FROM RESPOSTAPESQUISAPROCESSO WHERE IDPROCESSO = ?", id));
		// A random process id with an empty answer list must be refused as not found.
		assertTrue(chamar(post("/pesquisa-satisfacao/" + UUID.randomUUID()), Map.of("respostas", List.of())).contains("Processo não encontrado."));
	}

	@Test
	void anexoAssinadoComLoginNaAberturaTemAutenticidadeVerificavel() throws Exception {
		BancoDeTeste.garantirBrasao(mockMvc, token);
		chamar(post("/tipo-arquivo"), Map.of("tipoArquivo", Map.of("tipoArquivo", "PDF " + SUFIXO, "formatoAceito", 2, "mimeType", "application/pdf")));
		String idTipo = criarTipo("Requerimento " + SUFIXO, "GERAL", "S", valor("SELECT IDTIPOARQUIVO FROM TIPOARQUIVO WHERE TIPOARQUIVO = ?", "PDF " + SUFIXO));
		String outro = abrir(BancoDeTeste.cpfNovo(), idTipoExterno, null, null).get("id").getAsString();
		// A real PDF is needed for the signed attachment, so the ficha of another process is
		// reused and sent as a base64 data URL.
		MockHttpServletResponse ficha = mockMvc.perform(post("/consulta-ficha/consulta-entrada-pdf/" + outro + "/" + ID_CLIENTE)
				.contentType(MediaType.APPLICATION_JSON).content("{\"idProcesso\":\"" + outro + "\",\"documentos\":[]}")).andReturn().getResponse();
		String pdf = "data:application/pdf;base64," + Base64.getEncoder().encodeToString(ficha.getContentAsByteArray());

		// A token is passed, so abrir sends "assinar" and "assinaturaLogin" as true and posts to
		// the signed-in route.
		String id = abrir(BancoDeTeste.cpfNovo(), idTipo, List.of(mapa("anexo", pdf, "nome", "requerimento.pdf", "mime", "application/pdf", "assinar", true, "paginar", false,
				"descricao", "Requerimento")), token).get("id").getAsString();

		// The signature row's id is the code that the authenticity lookup takes.
		String codigo = valor("SELECT A.IDPROCESSOANEXOASSINATURA FROM PROCESSOANEXOASSINATURA A JOIN PROCESSOANEXO X ON X.IDPROCESSOANEXO = A.IDPROCESSOANEXO "
				+ "WHERE X.IDPROCESSO = ?", id);
		JsonObject anexo = json(chamar(get("/anexo-assinado/" + codigo + "/" + ID_CLIENTE), null));
		assertEquals("requerimento.pdf", anexo.get("nomeArquivo").getAsString());
		JsonObject assinatura = anexo.getAsJsonObject("gruposDeAssinatura").getAsJsonArray("avancadas").get(0).getAsJsonObject();
		assertEquals("52998224725", assinatura.get("cpfAssinador").getAsString());
		assertEquals("Decreto de teste " + SUFIXO, assinatura.getAsJsonObject("decreto").get("descricao").getAsString());
		assertTrue(chamar(get("/anexo-assinado/baixar-anexo-original/" + codigo + "/" + ID_CLIENTE), null).contains("requerimento.pdf"));
	}

	/** Opens a process as the requester (no token) or as the signed-in user; answers its "retorno". */
	private JsonObject abrir(String cpf, String idTipo, List<Map<String, Object>> anexos, String comToken) throws Exception {
		Map<String, Object> endereco = mapa("cep", "85900000", "endereco", "Rua B", "numero", "10", "bairro", "Centro", "uf", "PR", "cidade", TOLEDO,
				"celular", "45999990000", "email", "requerente@exemplo.local");
		Map<String, Object> requerente = new HashMap<>(endereco);
		requerente.putAll(Map.of("cpfCnpj", cpf, "nome", "Requerente " + cpf, "nivelUrgencia", "BAIXA", "sigiloRequerente", false));
		Map<String, Object> processo = new HashMap<>(endereco);
		// Both signing flags follow whether attachments were given, so an opening with no
		// attachments asks for no signature.
		processo.putAll(Map.of("nome", "Requerente " + cpf, "mesmoEndereco", true, "mesmoRequerente", true, "assinar", anexos != null, "assinaturaLogin", anexos != null));
		Map<String, Object> formulario = Map.of("dadosSolicitacao", Map.of("idTipoFluxoProcesso", idTipo, "liAceito", "S", "descricao", "Pedido " + SUFIXO),
				"dadosRequerente", requerente, "dadosProcesso", processo, "anexos", anexos == null ? List.of() : anexos);
		JsonObject aberto = json(chamar(post(comToken == null ? "/abertura-processo/" + ID_CLIENTE + "?codEntidade=1" : "/abertura-processo"), formulario, comToken));
		assertEquals("SUCESSO", aberto.getAsJsonObject("esMensagens").getAsJsonArray("mensagens").get(0).getAsJsonObject().get("tipo").getAsString(), aberto.toString());
		return aberto.getAsJsonObject("retorno");
	}

	/** An external type of the fresh group, whose first stage goes to the fresh unit. */
	private String criarTipo(String nome, String caracteristica, String liberacaoAutomatica, String idTipoArquivo) throws Exception {
		Map<String, Object> tipo = mapa("ativo", "S", "tipoProcesso", nome, "instrucao", "Instrucoes", "obrigaLeituraInstrucao", "N", "interno", "N",
				"tipoCaracteristica", caracteristica, "liberacaoAutomaticaExterno", liberacaoAutomatica, "controlarOrdemEtapas", "N", "confirmarAtivacaoVersao", "N",
				"permiteOcorrenciaExtra", "S", "sigiloso", "N", "obrigaPaginacao", "N", "paginacaoSequencial", "N", "idTipoArquivo", idTipoArquivo);
		List<Object> etapas = new ArrayList<>();
		for (String etapa : List.of("INICIAL", "FINAL")) {
			etapas.add(mapa("fase", etapa, "nome", etapa, "sequencia", etapas.size() + 1, "tempoMinimo", 1, "tempoMaximo", 5, "etapa", etapa, "indefirir", "N", "concluir", "N",
					"todosLocais", etapa.equals("INICIAL") ? "N" : "S", "anexarArquivo", "S", "permiteAssinatura", "S", "obrigaAssinatura", "N", "obrigaAnexo", "N",
					"listaLocais", etapa.equals("INICIAL") ? List.of(Map.of("idLocalTramitacao", idLocal)) : List.of()));
		}
		String grupo = valor("SELECT CODIGO FROM GRUPOTIPOFLUXOPROCESSO WHERE NOME = ?", "Grupo " + SUFIXO);
		String resposta = chamar(post("/tipo-fluxo-processo"), Map.of("tipoFluxoProcesso", tipo, "etapasProcesso", etapas,
				"gruposTipoFluxoProcesso", List.of(Map.of("codigo", Integer.valueOf(grupo)))));
		assertTrue(resposta.contains("SUCESSO"), resposta);
		return valor("SELECT IDTIPOFLUXOPROCESSO FROM TIPOFLUXOPROCESSO WHERE TIPOPROCESSO = ?", nome);
	}

	/**
	 * Every call made this way carries the shared admin token. Pass null to the three-argument
	 * form to call with no header.
	 */
	private String chamar(MockHttpServletRequestBuilder pedido, Object corpo) throws Exception {
		return chamar(pedido, corpo, token);
	}

	private String chamar(MockHttpServletRequestBuilder pedido, Object corpo, String comToken) throws Exception {
		if (comToken != null) {
			pedido.header("Authorization", comToken);
		}
		if (corpo != null) {
			pedido.contentType(MediaType.APPLICATION_JSON).content(new Gson().toJson(corpo));
		}
		MockHttpServletResponse resposta = mockMvc.perform(pedido).andReturn().getResponse();
		// The encoding is set before reading, so accented messages such as "está" decode
		// correctly. MockHttpServletResponse otherwise reads the bytes as ISO-8859-1.
		resposta.setCharacterEncoding("UTF-8");
		return resposta.getContentAsString();
	}

	private static JsonObject json(String texto) {
		return JsonParser.parseString(texto).getAsJsonObject();
	}

	/** A map that keeps null values (Gson leaves them out), from key/value pairs. */
	private static Map<String, Object> mapa(Object... pares) {
		Map<String, Object> mapa = new HashMap<>();
		for (int i = 0; i < pares.length; i += 2) {
			mapa.put((String) pares[i], pares[i + 1]);
		}
		return mapa;
	}

	private static String valor(String consulta, Object... parametros) throws Exception {
		return sql(true, consulta, parametros);
	}

	/**
	 * Opens a new JDBC connection for each call, from the program's configuration properties, and
	 * binds the parameters to positions 1, 2 and on. An update returns null. A query returns the
	 * first column of the first row as text, or null when there is no row.
	 */
	private static String sql(boolean consulta, String texto, Object... parametros) throws Exception {
		ConfiguracaoDTO cfg = new ConfiguracaoFactory().lerConfigProperties();
		try (Connection conexao = DriverManager.getConnection(cfg.getBdUrl(), cfg.getBdUsuario(), cfg.getBdSenha());
				PreparedStatement comando = conexao.prepareStatement(texto)) {
			for (int i = 0; i < parametros.length; i++) {
				comando.setObject(i + 1, parametros[i]);
			}
			if (!consulta) {
				comando.executeUpdate();
				return null;
			}
			try (ResultSet linhas = comando.executeQuery()) {
				return linhas.next() ? linhas.getString(1) : null;
			}
		}
	}
}
