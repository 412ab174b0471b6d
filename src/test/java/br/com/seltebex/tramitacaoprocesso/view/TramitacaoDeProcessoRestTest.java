/*
 * Tests what happens to an opened process through the program's REST calls, and checks the results
 * both in responses and with direct SQL through valor(). The setup runs in the first @BeforeEach
 * only, guarded by the static token. It stores its ids in static fields shared by every test: two
 * units, an internal three-stage type with its analysis and final stage ids, a group, and two web
 * types. Most tests open a fresh process with abrir() or abrirPelaWeb(), move it with tramitar()
 * or other endpoints, then query the database. The group must exist before criarTipo() builds a
 * web type, because criarTipo() looks up the group code by its name.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import br.com.seltebex.tramitacaoprocesso.BancoDeTeste;
import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * What is done to an opened process, through the program's REST calls: forwarding, editing
 * and deleting an occurrence, batch forwarding, electronic acceptance, reopening,
 * urgency, requesters, attaching, reference processes, the public
 * archive, review of processes opened from the web, registration changes, the
 * receipt PDF, labels and a document from a template. Two units, an internal type
 * (stages Protocolo, Analise, Fim) and two web types are made once per run with fresh names; the
 * units' person is the example SCP person 1 (MARIA).
 */
class TramitacaoDeProcessoRestTest extends ContextoDoProgramaTest {

	/**
	 * Eight characters of a random UUID, appended to every unit, type and group name so the name
	 * lookups by equality find only this run's rows.
	 */
	private static final String SUFIXO = UUID.randomUUID().toString().substring(0, 8);
	/**
	 * Passed as the cidade of every address the tests send.
	 */
	private static final int CURITIBA = 4106902;

	/**
	 * Admin token. Its being non-null also marks the one-time setup as done.
	 */
	private static String token;
	private static String local1;
	private static String local2;
	private static String tipo;
	private static String analise;
	private static String fim;
	private static String tipoWeb;
	private static String tipoCadastral;

	@BeforeEach
	void prepararUmaVez() throws Exception {
		// JUnit runs @BeforeEach before every test, so this guard limits the setup to one run per
		// class load.
		if (token != null) {
			return;
		}
		token = token("admin", "admin");
		// No endpoint puts the SCP person 1 in database 1 (a unit's person); approving a
		// registration change needs the signed-in admin as a person of database 2.
		assertEquals("1", BancoDeTeste.garantirPessoa(ID_CLIENTE, "41829365746", "MARIA DA SILVA", "maria.silva@example.org")[0]);
		// The admin must exist as a person too, because approving a registration change depends on
		// it.
		BancoDeTeste.garantirPessoa(ID_CLIENTE, "52998224725", "ADMINISTRADOR LOCAL", "admin@exemplo.local");
		BancoDeTeste.garantirParametro(mockMvc, token);
		// local1 is the unit processes are opened in and the only unit of a web type's initial
		// stage.
		local1 = criarLocal("Protocolo " + SUFIXO);
		// local2 is the only unit of the internal type's TRAMITACAO stage, so forwarding to
		// analise targets it.
		local2 = criarLocal("Obras " + SUFIXO);
		tipo = criarTipo("Servico " + SUFIXO, "S", "GERAL", List.of("INICIAL", "TRAMITACAO", "FINAL"));
		// Stage ids are looked up by stage kind, since criarTipo() returns only the type id.
		analise = valor("SELECT IDETAPAPROCESSO FROM ETAPAPROCESSO WHERE IDTIPOFLUXOPROCESSO = ? AND ETAPA = 'TRAMITACAO'", tipo);
		fim = valor("SELECT IDETAPAPROCESSO FROM ETAPAPROCESSO WHERE IDTIPOFLUXOPROCESSO = ? AND ETAPA = 'FINAL'", tipo);
		// Must run before the web types are created, which reference this group by name.
		chamar(post("/tipo-fluxo-processo/grupo-tipo-fluxo"), Map.of("grupoTipoFluxoProcesso", Map.of("nome", "Grupo " + SUFIXO, "mostrarGrupo", "S")));
		tipoWeb = criarTipo("Pedido web " + SUFIXO, "N", "GERAL", List.of("INICIAL", "FINAL"));
		tipoCadastral = criarTipo("Cadastro " + SUFIXO, "N", "GERAL_ATUALIZACAO_CADASTRAL", List.of("INICIAL", "FINAL"));
	}

	@Test
	void encaminhaOProcessoAOutroLocal() throws Exception {
		String id = abrir();

		assertSucesso(tramitar(id, analise, "ENCAMINHADO", local2, "Para analise"));

		// The opening occurrence is code 1, so the forwarding becomes code 2 and is the only
		// vigent row.
		assertEquals("2|ENCAMINHADO|" + local2, valor("SELECT CODIGO || '|' || SITUACAO || '|' || IDLOCALTRAMITACAO FROM PROCESSOOCORRENCIA "
				+ "WHERE IDPROCESSO = ? AND VIGENTE = 1", id));
		assertEquals(analise, valor("SELECT IDETAPAPROCESSO FROM PROCESSO WHERE IDPROCESSO = ?", id));
	}

	@Test
	void encaminhaSemListaDeAnexos() throws Exception {
		String id = abrir();
		Map<String, Object> semAnexos = ocorrencia(analise, "ENCAMINHADO", local2, "Sem anexos");
		// Works because ocorrencia() returns a HashMap; a Map.of map would throw on remove.
		semAnexos.remove("anexos");

		assertSucesso(chamar(post("/processo/" + id), semAnexos));
		assertEquals("Sem anexos", valor("SELECT DESCRICAO FROM PROCESSOOCORRENCIA WHERE IDPROCESSO = ? AND VIGENTE = 1", id));
	}

	/** The people who may receive a process: of a unit, or of every unit when none is given; none for a user who is no person. */
	@Test
	void combosDePessoas() throws Exception {
		// Once with a unit id and once without, the call should list the person that both units
		// share.
		assertTrue(chamar(get("/processo/pessoa-combo").param("idLocalTramitacao", local1), null).contains("MARIA DA SILVA"));
		assertTrue(chamar(get("/processo/pessoa-combo"), null).contains("MARIA DA SILVA"));
		// Uses the three-argument chamar to send the reader's token instead of the admin's.
		assertEquals("[]", chamar(get("/processo/pessoa-porusuario-combo"), null, token("leitor", "leitor")));
	}

	/** A user who may only read replaces no attachment nor document, and changes no person's units. */
	@Test
	void leitorNaoSubstituiNemAlteraLocaisDaPessoa() throws Exception {
		String leitor = token("leitor", "leitor");
		for (MockHttpServletRequestBuilder pedido : List.of(post("/processo/substituir-anexo"), post("/mesa-virtual/substituir-documento"),
				post("/local-tramitacao/pessoa/1"), delete("/local-tramitacao/pessoa/1/local/1"))) {
			// The header is set directly, since chamar() would add the admin token. Only the 403
			// status is checked, not the body.
			pedido.header("Authorization", leitor).contentType(MediaType.APPLICATION_JSON).content("[]");
			assertEquals(403, mockMvc.perform(pedido).andReturn().getResponse().getStatus());
		}
	}

	@Test
	void naoConcluiNumaEtapaQueNaoPermite() throws Exception {
		String id = abrir();

		// A new process still sits in its initial stage, which criarTipo() made with concluir N.
		// concluido() shows the same request succeeding once the process has been forwarded to
		// fim.
		assertTrue(tramitar(id, fim, "CONCLUIDO", local1, "Fim").contains("Etapa não permite concluir."));
		assertEquals("AGUARDANDO", valor("SELECT SITUACAO FROM PROCESSO WHERE IDPROCESSO = ?", id));
	}

	@Test
	void editaEExcluiAOcorrenciaVigente() throws Exception {
		String id = abrir();
		tramitar(id, analise, "ENCAMINHADO", local2, "Para analise");
		String ocorrencia = valor("SELECT IDPROCESSOOCORRENCIA FROM PROCESSOOCORRENCIA WHERE IDPROCESSO = ? AND VIGENTE = 1", id);

		Map<String, Object> editada = ocorrencia(analise, "ENCAMINHADO", local2, "Corrigida");
		// The edit body repeats the occurrence id that the path also carries.
		editada.put("idProcessoOcorrencia", ocorrencia);
		assertSucesso(chamar(post("/processo/editar-ocorrencia/" + ocorrencia), editada));
		assertEquals("Corrigida", valor("SELECT DESCRICAO FROM PROCESSOOCORRENCIA WHERE IDPROCESSOOCORRENCIA = ?", ocorrencia));

		assertSucesso(chamar(delete("/processo/excluir-ocorrencia/" + ocorrencia).param("motivo", "Engano")
				.param("exibirMotivoParaRequerenteExterno", "false"), null));
		// Deletion keeps the row, marks it EXCLUIDO and takes away its vigent flag.
		assertEquals("EXCLUIDO|0", valor("SELECT SITUACAO || '|' || VIGENTE FROM PROCESSOOCORRENCIA WHERE IDPROCESSOOCORRENCIA = ?", ocorrencia));
		// The opening occurrence, code 1, becomes vigent again.
		assertEquals("1", valor("SELECT CODIGO FROM PROCESSOOCORRENCIA WHERE IDPROCESSO = ? AND VIGENTE = 1", id));
	}

	@Test
	void encaminhaVariosProcessosDeUmaVez() throws Exception {
		String um = abrir();
		String outro = abrir();
		Map<String, Object> lote = ocorrencia(analise, "ENCAMINHADO", local2, "Lote " + SUFIXO);
		// Marks the occurrence as part of a batch; the list of processes goes beside it in the
		// outer body.
		lote.put("tramitacaoLote", true);

		assertSucesso(chamar(post("/gerenciamento-processo/gravar-ocorrencia-lote"),
				Map.of("processos", List.of(Map.of("id", um), Map.of("id", outro)), "ocorrencia", lote)));

		for (String id : List.of(um, outro)) {
			assertEquals("ENCAMINHADO|Lote " + SUFIXO, valor("SELECT SITUACAO || '|' || DESCRICAO FROM PROCESSOOCORRENCIA WHERE IDPROCESSO = ? AND VIGENTE = 1", id));
		}
	}

	@Test
	void localRecebeEAceitaOProcesso() throws Exception {
		String id = abrir();
		tramitar(id, analise, "ENCAMINHADO", local2, "Para analise");

		// Rejection is asserted as successful, and the process must still appear in the acceptance
		// list afterwards.
		assertSucesso(chamar(put("/aceite/rejeitar/" + id), null));
		// The list, filtered on the code (its sort and filter go through the converters).
		assertTrue(chamar(get("/aceite").param("filter", doCodigo(id)), null).contains(id));

		assertTrue(chamar(put("/aceite/aceitar/" + id), null).contains("Aceite realizado com sucesso!"));
		assertNotNull(valor("SELECT DATAACEITEELETRONICO FROM PROCESSOOCORRENCIA WHERE IDPROCESSO = ? AND VIGENTE = 1", id));
		// A second acceptance through the process endpoint is refused, since the first one already
		// stamped the vigent occurrence.
		assertTrue(chamar(put("/processo/aceitar/" + id), null).contains("Outro operador já realizou o aceite"));
	}

	@Test
	void reabreUmProcessoConcluido() throws Exception {
		String id = concluido();

		assertSucesso(chamar(post("/voltar-situacao/" + id), Map.of("situacao", "ENCAMINHADO", "idLocalTramitacao", local2,
				"codigoAutor", 1, "idEtapaProcesso", analise)));

		// Reopening clears FINALIZADO and moves the process to the stage and situation posted.
		assertEquals("ENCAMINHADO|N|" + analise, valor("SELECT SITUACAO || '|' || FINALIZADO || '|' || IDETAPAPROCESSO FROM PROCESSO WHERE IDPROCESSO = ?", id));
	}

	@Test
	void marcaERemoveAUrgencia() throws Exception {
		String id = abrir();

		assertSucesso(chamar(put("/processo/alterar-nivel-urgencia/" + id + "/ALTA"), null));
		// The level comes back as a JSON string, quotes included. After removal the body is empty.
		assertEquals("\"ALTA\"", chamar(get("/processo/obter-nivel-urgencia/" + id), null));
		assertSucesso(chamar(put("/processo/alterar-nivel-urgencia/" + id + "/remover"), null));
		assertEquals("", chamar(get("/processo/obter-nivel-urgencia/" + id), null));

		// A user who is no administrator, supervisor nor person of the process's unit may not.
		assertTrue(chamar(put("/processo/alterar-nivel-urgencia/" + id + "/ALTA"), null, token("editor", "editor"))
				.contains("Usuário sem permissão para alterar nível de urgência."));
	}

	@Test
	void acrescentaERemoveUmRequerente() throws Exception {
		String id = abrir();
		// A new CPF keeps this requester apart from the opening requester, whose CPF is fixed.
		String cpf = BancoDeTeste.cpfNovo();

		assertSucesso(chamar(post("/requerente-processo/adicionar-requerente/" + id), mapa("tipoPessoa", "FISICA", "cpfCnpj", cpf,
				"nome", "Outro " + cpf, "cep", "80000000", "endereco", "Rua B", "numero", "2", "bairro", "Centro", "uf", "PR", "cidade", CURITIBA,
				"celular", "41988887777", "email", "outro@exemplo.local", "sigilo", false)));
		// An added requester is not the principal one.
		assertEquals("N", valor("SELECT PRINCIPAL FROM PROCESSOREQUERENTE WHERE IDPROCESSO = ? AND CPFCNPJ = ?", id, cpf));

		assertSucesso(chamar(delete("/requerente-processo/remover-requerente/" + id + "/" + cpf), null));
		// valor() returns null when the query finds no row, so the row is gone.
		assertNull(valor("SELECT PRINCIPAL FROM PROCESSOREQUERENTE WHERE IDPROCESSO = ? AND CPFCNPJ = ?", id, cpf));
		assertTrue(chamar(delete("/requerente-processo/remover-requerente/" + id + "/" + cpf), null).contains("Requerente não encontrado."));
	}

	@Test
	void apensaEDesapensaUmProcesso() throws Exception {
		String principal = abrir();
		String apensado = abrir();

		assertSucesso(chamar(put("/apensamento-processo/" + principal),
				Map.of("apensamentos", List.of(Map.of("id", apensado, "motivoApensamento", Map.of("motivo", "Mesmo assunto"))))));
		// The attached process points at its principal; the motive is stored apart and listed
		// under the principal.
		assertEquals(principal, valor("SELECT IDPROCESSOPRINCIPAL FROM PROCESSO WHERE IDPROCESSO = ?", apensado));
		assertTrue(chamar(get("/processo/apensamentos/" + principal), null).contains("Mesmo assunto"));

		assertSucesso(chamar(delete("/processo/remover-apensamento/" + apensado), null));
		assertNull(valor("SELECT IDPROCESSOPRINCIPAL FROM PROCESSO WHERE IDPROCESSO = ?", apensado));
		// After detaching, the motive row remains with VINCULO D.
		assertEquals("D", valor("SELECT VINCULO FROM MOTIVOAPENSAMENTO WHERE IDPROCESSO = ?", apensado));
	}

	@Test
	void referenciaOutroProcesso() throws Exception {
		String processo = abrir();
		String referencia = abrir();

		assertSucesso(chamar(put("/referencia-processo/atualizar-processo/" + processo + "/" + referencia), null));

		assertEquals(referencia, valor("SELECT IDPROCESSOREFERENCIA FROM PROCESSO WHERE IDPROCESSO = ?", processo));
		assertTrue(chamar(get("/referencia-processo/buscar-processos-que-referenciam/" + referencia), null).contains(processo));
	}

	@Test
	void arquivaEDesarquivaUmProcessoConcluido() throws Exception {
		String id = concluido();
		assertTrue(chamar(get("/arquivo-publico/listar-processos-concluidos-suspensos").param("filter", doCodigo(id)), null).contains(id));

		// The response is not checked; the archive state is read from the database instead.
		chamar(put("/arquivo-publico/arquivar-processos"), List.of(id));
		assertEquals("ARQUIVO_PUBLICO", valor("SELECT SITUACAO FROM PROCESSO WHERE IDPROCESSO = ?", id));
		assertTrue(chamar(get("/arquivo-publico/listar-processos-arquivados").param("filter", doCodigo(id)), null).contains(id));

		chamar(put("/arquivo-publico/desarquivar-processos"), List.of(id));
		// Unarchiving does not restore the concluded state: FINALIZADO turns N with its own
		// situation.
		assertEquals("RETORNO_ARQUIVO_PUBLICO|N", valor("SELECT SITUACAO || '|' || FINALIZADO FROM PROCESSO WHERE IDPROCESSO = ?", id));
	}

	@Test
	void liberaOuRejeitaProcessosAbertosPelaWeb() throws Exception {
		String aceito = abrirPelaWeb(tipoWeb);
		String rejeitado = abrirPelaWeb(tipoWeb);
		// Processes opened without a session wait for release before any staff action.
		assertEquals("AGUARDANDO_LIBERACAO", valor("SELECT SITUACAO FROM PROCESSO WHERE IDPROCESSO = ?", aceito));

		assertSucesso(chamar(put("/liberacao-processo-externo/aceitar/" + aceito + "/" + tipoWeb), null));
		// The CODIGO IS NOT NULL condition makes this fail unless acceptance also gave the process
		// a code.
		assertEquals("AGUARDANDO|1", valor("SELECT SITUACAO || '|' || ACEITEELETRONICO FROM PROCESSO WHERE IDPROCESSO = ? AND CODIGO IS NOT NULL", aceito));
		assertTrue(chamar(put("/liberacao-processo-externo/aceitar/" + aceito + "/" + tipoWeb), null)
				.contains("O Processo não está mais disponível para liberação."));
		// Once released, the process can be neither accepted again nor rejected, and its situation
		// stays AGUARDANDO.
		assertTrue(chamar(put("/liberacao-processo-externo/rejeitar/" + aceito).param("motivo", "Tarde"), null)
				.contains("O Processo não está mais disponível para liberação."));
		assertEquals("AGUARDANDO", valor("SELECT SITUACAO FROM PROCESSO WHERE IDPROCESSO = ?", aceito));

		assertSucesso(chamar(put("/liberacao-processo-externo/rejeitar/" + rejeitado).param("motivo", "Incompleto"), null));
		assertEquals("LIBERACAO_CANCELADA", valor("SELECT SITUACAO FROM PROCESSO WHERE IDPROCESSO = ?", rejeitado));
	}

	@Test
	void aprovaUmaAlteracaoCadastral() throws Exception {
		String id = abrirPelaWeb(tipoCadastral);
		// Acceptance comes first because doCodigo() filters on the code, which a web process gets
		// only on release.
		chamar(put("/liberacao-processo-externo/aceitar/" + id + "/" + tipoCadastral), null);
		assertTrue(chamar(get("/alteracao-cadastral").param("filter", doCodigo(id)), null).contains(id));
		assertTrue(chamar(get("/alteracao-cadastral/parametros-bloqueio"), null).contains("BLOQUEARALTERACAOPFSRH"));

		assertSucesso(chamar(put("/alteracao-cadastral/aprovar/" + id), null));

		// Approval marks the change as applied.
		assertEquals("1", valor("SELECT EFETIVADO FROM PROCESSO WHERE IDPROCESSO = ?", id));
	}

	@Test
	void imprimeOProtocolo() throws Exception {
		String id = abrir();

		// Sent with no Authorization header.
		MockHttpServletResponse resposta = mockMvc.perform(post("/abertura-processo/impressao-protocolo/" + id)).andReturn().getResponse();

		assertEquals("application/pdf", resposta.getContentType());
		// Only the first four bytes are checked for the PDF signature.
		assertTrue(new String(resposta.getContentAsByteArray(), 0, 4).equals("%PDF"));
	}

	@Test
	void imprimeEtiquetasEmZplEEmPdf() throws Exception {
		String id = abrir();

		assertSucesso(chamar(post("/config-etiqueta"), Map.of("configEtiqueta", Map.of("modelo", "ZPL_CONTINUO_60X40", "dpi", 203))));
		String zpl = chamar(post("/processo/impressao-etiqueta/" + id + "/2/1"), null);
		// Splitting on the label start ^XA gives one more piece than there are labels, because the
		// text before the first one is kept; for example, "^XA a^XZ^XA b^XZ" splits into 3 pieces,
		// which means 2 labels, matching the 2 in the path.
		assertEquals(2, zpl.split("\\^XA").length - 1, zpl);

		chamar(post("/config-etiqueta"), Map.of("configEtiqueta", Map.of("modelo", "PDF_14_POR_FOLHA_A4363", "dpi", 203)));
		byte[] pdf = mockMvc.perform(post("/processo/impressao-etiqueta/" + id + "/3/1").header("Authorization", token)).andReturn()
				.getResponse().getContentAsByteArray();
		assertEquals("%PDF", new String(pdf, 0, 4));
	}

	@Test
	@SuppressWarnings("unchecked")
	void preencheUmModeloDeDocumento() throws Exception {
		String id = abrir();
		// #NRPROCESSO is expected to become code/year; for example, code 12 of year E renders as
		// "12/E".
		String codigo = valor("SELECT CODIGO || '/' || EXERCICIO FROM PROCESSO WHERE IDPROCESSO = ?", id);

		JsonObject documento = json(chamar(post("/processo/modelo-doc-para-pdf"), Map.of("idProcesso", id,
				"documento", "<p>#NRPROCESSO: #DESCRICAOTRAMITACAO</p>", "descricaoOcorrencia", "Parecer", "idLocalTramitacao", local2)));

		// #DESCRICAOTRAMITACAO takes the descricaoOcorrencia sent with the request.
		assertEquals("<p>" + codigo + ": Parecer</p>", documento.get("documento").getAsString());

		// A contact name is put in as typed, a dollar sign included.
		Map<String, Object> formulario = formularioDeAbertura(tipo);
		((Map<String, Object>) formulario.get("dadosProcesso")).put("nome", "Loja R$ 1,99");
		// dadosProcesso is a HashMap, so put works here even though the outer form map is
		// immutable.
		String daLoja = json(chamar(post("/abertura-processo"), formulario)).getAsJsonObject("retorno").get("id").getAsString();
		documento = json(chamar(post("/processo/modelo-doc-para-pdf"), Map.of("idProcesso", daLoja,
				"documento", "<p>#NOMECONTATO</p>", "descricaoOcorrencia", "Parecer", "idLocalTramitacao", local2)));
		assertEquals("<p>Loja R$ 1,99</p>", documento.get("documento").getAsString());
	}

	/** A list's filter (DevExtreme form) on the process's code. */
	private static String doCodigo(String id) throws Exception {
		// Builds a DevExtreme filter with the code unquoted; for example, code 57 gives
		// ["codigo","=",57]. A process without a code would give null as the value.
		return "[\"codigo\",\"=\"," + valor("SELECT CODIGO FROM PROCESSO WHERE IDPROCESSO = ?", id) + "]";
	}

	private String abrir() throws Exception {
		// Opens an internal-type process in local1 as the admin, fails the test unless the
		// response holds SUCCESS, and returns the new id.
		JsonObject aberto = json(chamar(post("/abertura-processo"), formularioDeAbertura(tipo)));
		assertTrue(aberto.toString().contains("SUCESSO"), aberto.toString());
		return aberto.getAsJsonObject("retorno").get("id").getAsString();
	}

	/** Opened by a requester on the portal (no session), which waits for the staff's review. */
	private String abrirPelaWeb(String idTipo) throws Exception {
		// A null token makes chamar() send no header. The client id goes in the path and the
		// entity code as a parameter.
		JsonObject aberto = json(chamar(post("/abertura-processo/" + ID_CLIENTE).param("codEntidade", "1"), formularioDeAbertura(idTipo), null));
		assertTrue(aberto.toString().contains("SUCESSO"), aberto.toString());
		return aberto.getAsJsonObject("retorno").get("id").getAsString();
	}

	private Map<String, Object> formularioDeAbertura(String idTipo) {
		// The same address and contact fields are copied into both the requester and the process
		// data.
		Map<String, Object> endereco = mapa("cep", "80000000", "endereco", "Rua A", "numero", "1", "bairro", "Centro", "uf", "PR", "cidade", CURITIBA,
				"nome", "MARIA DA SILVA", "celular", "41999999999", "email", "maria.silva@example.org");
		Map<String, Object> requerente = new HashMap<>(endereco);
		// The requester uses the CPF of the person the setup ensured as code 1.
		requerente.putAll(Map.of("tipoPessoa", "FISICA", "cpfCnpj", "41829365746"));
		Map<String, Object> processo = new HashMap<>(endereco);
		// The flags reuse the requester's address and identity, and open the process in local1.
		processo.putAll(Map.of("mesmoEndereco", true, "mesmoRequerente", true, "assinar", false, "idLocalTramitacao", local1));
		return Map.of("dadosSolicitacao", Map.of("idTipoFluxoProcesso", idTipo, "liAceito", "S", "descricao", "Pedido " + SUFIXO),
				"dadosRequerente", requerente, "dadosProcesso", processo, "anexos", List.of());
	}

	private String tramitar(String id, String etapa, String situacao, String local, String descricao) throws Exception {
		// Returns the raw response; each caller decides whether to assert success or an error
		// message.
		return chamar(post("/processo/" + id), ocorrencia(etapa, situacao, local, descricao));
	}

	private static Map<String, Object> ocorrencia(String etapa, String situacao, String local, String descricao) {
		// codigoAutor 1 is the person set up as every unit's member. The map is a HashMap so
		// callers can change keys.
		return mapa("idEtapaProcesso", etapa, "situacao", situacao, "idLocalTramitacao", local, "codigoAutor", 1, "descricao", descricao,
				"anexos", List.of(), "assinar", false, "assinaturaLogin", false);
	}

	/** Opened, moved to the final stage and concluded there. */
	private String concluido() throws Exception {
		String id = abrir();
		// The process must first be forwarded to the final stage, the only stage with concluir S.
		assertSucesso(tramitar(id, fim, "ENCAMINHADO", local1, "Ao fim"));
		assertSucesso(tramitar(id, fim, "CONCLUIDO", local1, "Concluido"));
		assertEquals("S", valor("SELECT FINALIZADO FROM PROCESSO WHERE IDPROCESSO = ?", id));
		return id;
	}

	private String criarLocal(String nome) throws Exception {
		// Person 1 becomes the unit's member with tipo 1.
		assertSucesso(chamar(post("/local-tramitacao"), Map.of("localTramitacao", mapa("ativo", "S", "nome", nome, "cep", "", "rua", "",
				"numero", "", "complemento", "", "bairro", "", "telefone", "", "celular", "", "email", ""),
				"localTramitacaoPessoas", List.of(Map.of("codigo", 1, "tipo", 1)))));
		// The unique name thanks to SUFIXO lets the id be read back by name.
		return valor("SELECT IDLOCALTRAMITACAO FROM LOCALTRAMITACAO WHERE NOME = ?", nome);
	}

	/** Internal (S) or web (N) type; a web type's first stage sends to unit 1, in the run's group. */
	private String criarTipo(String nome, String interno, String caracteristica, List<String> etapas) throws Exception {
		// Each stage gets its sequence from its place in the list. FINAL stages may conclude, a
		// web type's INICIAL stage and every TRAMITACAO stage are limited to one unit, and the
		// rest are open to all. For the internal type, the stages are: sequence 1 open to all,
		// sequence 2 only local2, sequence 3 open to all with concluir S.
		List<Object> lista = new ArrayList<>();
		for (String etapa : etapas) {
			boolean inicialWeb = etapa.equals("INICIAL") && interno.equals("N");
			boolean tramitacao = etapa.equals("TRAMITACAO");
			lista.add(mapa("fase", etapa, "nome", etapa, "sequencia", lista.size() + 1, "tempoMinimo", 0, "tempoMaximo", 10, "etapa", etapa,
					"indefirir", "N", "concluir", etapa.equals("FINAL") ? "S" : "N", "todosLocais", inicialWeb || tramitacao ? "N" : "S",
					"listaLocais", inicialWeb ? List.of(Map.of("idLocalTramitacao", local1)) : tramitacao ? List.of(Map.of("idLocalTramitacao", local2)) : List.of(),
					"anexarArquivo", "N", "permiteAssinatura", "N", "obrigaAssinatura", "N", "obrigaAnexo", "N"));
		}
		// Web types join the run's group, whose code is read by name. Integer.valueOf fails if the
		// group does not exist yet.
		List<Object> grupos = interno.equals("S") ? List.of()
				: List.of(Map.of("codigo", Integer.valueOf(valor("SELECT CODIGO FROM GRUPOTIPOFLUXOPROCESSO WHERE NOME = ?", "Grupo " + SUFIXO))));
		assertSucesso(chamar(post("/tipo-fluxo-processo"), Map.of("tipoFluxoProcesso", mapa("ativo", "S", "tipoProcesso", nome, "instrucao", "Instrucoes",
				"obrigaLeituraInstrucao", "N", "interno", interno, "tipoCaracteristica", caracteristica, "liberacaoAutomaticaExterno", "N",
				"controlarOrdemEtapas", "N", "confirmarAtivacaoVersao", "N", "permiteOcorrenciaExtra", "S", "sigiloso", "N", "obrigaPaginacao", "N",
				"paginacaoSequencial", "N"), "etapasProcesso", lista, "gruposTipoFluxoProcesso", grupos)));
		// The type is read back by its unique name.
		return valor("SELECT IDTIPOFLUXOPROCESSO FROM TIPOFLUXOPROCESSO WHERE TIPOPROCESSO = ?", nome);
	}

	private static void assertSucesso(String resposta) {
		// Requires the quoted SUCESSO and rejects any quoted ERRO, and the message shows the whole
		// response when the check fails.
		assertTrue(resposta.contains("\"SUCESSO\"") && !resposta.contains("\"ERRO\""), resposta);
	}

	private String chamar(MockHttpServletRequestBuilder pedido, Object corpo) throws Exception {
		return chamar(pedido, corpo, token);
	}

	/**
	 * A null comToken sends no header. A body is sent as Gson JSON only when one is given.
	 */
	private String chamar(MockHttpServletRequestBuilder pedido, Object corpo, String comToken) throws Exception {
		if (comToken != null) {
			pedido.header("Authorization", comToken);
		}
		if (corpo != null) {
			pedido.contentType(MediaType.APPLICATION_JSON).content(new Gson().toJson(corpo));
		}
		MockHttpServletResponse resposta = mockMvc.perform(pedido).andReturn().getResponse();
		// The encoding is set before reading so accented server messages compare equal to the
		// literals in the assertions.
		resposta.setCharacterEncoding("UTF-8");
		return resposta.getContentAsString();
	}

	private static JsonObject json(String texto) {
		return JsonParser.parseString(texto).getAsJsonObject();
	}

	/** A map from key/value pairs that may hold nulls. */
	private static Map<String, Object> mapa(Object... pares) {
		Map<String, Object> mapa = new HashMap<>();
		for (int i = 0; i < pares.length; i += 2) {
			mapa.put((String) pares[i], pares[i + 1]);
		}
		return mapa;
	}

	/**
	 * Opens a connection per query, closed by try-with-resources, and returns the first column of
	 * the first row, or null when there is no row.
	 */
	private static String valor(String consulta, Object... valores) throws Exception {
		try (Connection banco = BancoDeTeste.conectar("")) {
			String[] linha = BancoDeTeste.linha(banco, consulta, valores);
			return linha == null ? null : linha[0];
		}
	}

	private static void sql(String comando, Object... valores) throws Exception {
		try (Connection banco = BancoDeTeste.conectar("")) {
			BancoDeTeste.executar(banco, comando, valores);
		}
	}
}
