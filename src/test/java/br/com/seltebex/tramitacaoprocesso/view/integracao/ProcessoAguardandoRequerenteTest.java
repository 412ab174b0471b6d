package br.com.seltebex.tramitacaoprocesso.view.integracao;

import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.conectar;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.executar;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.garantirParametro;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.garantirPessoa;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.linha;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;
import br.com.seltebex.tramitacaoprocesso.scheduler.retornoautomatico.OcorrenciaAutomaticaScheduler;

import java.sql.Connection;
import java.time.LocalDate;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A process of a type published to the transparency portal, opened by a requester and now
 * waiting for the requester's reply, whose deadline passed yesterday: what the integrations read
 * of it and its automatic return.
 */
class ProcessoAguardandoRequerenteTest extends ContextoDoProgramaTest {

	@Autowired
	private OcorrenciaAutomaticaScheduler retornoAutomatico;

	private final String tipo = UUID.randomUUID().toString();
	private final String local = UUID.randomUUID().toString();
	private final String processo = UUID.randomUUID().toString();
	private final String ocorrenciaAguardando = UUID.randomUUID().toString();
	private final String cpf = String.valueOf(10_000_000_000L + (long) (Math.random() * 89_999_999_999L));
	private final String nomeTipo = "Pedido de informação " + UUID.randomUUID();
	private int codigo;
	private String chave;

	@BeforeEach
	void processoAguardandoORequerente() throws Exception {
		garantirParametro(mockMvc, token("admin", "admin"));
		String codigoServidor = garantirPessoa(ID_CLIENTE, "52998224725", "ADMINISTRADOR LOCAL", "admin@exemplo.local")[0];
		String criador = "a1b2c3d4-0000-4000-8000-000000000001";
		String[] etapas = { UUID.randomUUID().toString(), UUID.randomUUID().toString() };
		String requerente = UUID.randomUUID().toString();
		try (Connection banco = conectar("")) {
			executar(banco, "INSERT INTO LOCALTRAMITACAO (IDLOCALTRAMITACAO, IDCLIENTE, CODIGO, ATIVO, NOME, IDUSUARIOCRIADOR, DATACRIACAO) SELECT ?, ?, COALESCE(MAX(CODIGO), 0) + 1, 'S', 'Protocolo', ?, NOW() "
					+ "FROM LOCALTRAMITACAO WHERE IDCLIENTE = ?", local, ID_CLIENTE, criador, ID_CLIENTE);
			executar(banco, "INSERT INTO TIPOFLUXOPROCESSO (IDTIPOFLUXOPROCESSO, IDCLIENTE, CODIGO, ATIVO, TIPOPROCESSO, INSTRUCAO, OBRIGALEITURAINSTRUCAO, INTERNO, TIPOCARACTERISTICA, "
					+ "LIBERACAOAUTOMATICAEXTERNO, CONTROLARORDEMETAPAS, CONFIRMARATIVACAOVERSAO, IDUSUARIOCRIADOR, DATACRIACAO, VERSAO, INTEGRACAOTRANSPARENCIA) "
					+ "SELECT ?, ?, COALESCE(MAX(CODIGO), 0) + 1, 'S', ?, '-', 'N', 'N', 'GERAL', 'N', 'N', 'S', ?, NOW(), 1, 1 FROM TIPOFLUXOPROCESSO WHERE IDCLIENTE = ?",
					tipo, ID_CLIENTE, nomeTipo, criador, ID_CLIENTE);
			for (int i = 0; i < 2; i++) {
				executar(banco, "INSERT INTO ETAPAPROCESSO (IDETAPAPROCESSO, IDTIPOFLUXOPROCESSO, NOME, TEMPOMINIMO, TEMPOMAXIMO, ETAPA, INDEFIRIR, CONCLUIR, TODOSLOCAIS, SEQUENCIA, "
						+ "IDUSUARIOCRIADOR, DATACRIACAO, CODIGO, ANEXARARQUIVO, PERMITEASSINATURA, OBRIGAASSINATURA) VALUES (?, ?, ?, 0, 5, ?, 'N', 'N', 'S', ?, ?, NOW(), ?, 'N', 'N', 'N')",
						etapas[i], tipo, i == 0 ? "Abertura" : "Análise", i == 0 ? "INICIAL" : "TRAMITACAO", i + 1, criador, i + 1);
			}
			executar(banco, "INSERT INTO PROCESSO (IDPROCESSO, IDCLIENTE, IDTIPOFLUXOPROCESSO, LIACEITO, MESMOENDERECOPROCESSO, MESMOREQUERENTEPROCESSO, ASSINARPROCESSO, IDUSUARIOCRIADOR, "
					+ "DATACRIACAO, IDETAPAPROCESSO, INDEFERIDO, FINALIZADO, EFETIVADO, ACEITEELETRONICO, EXERCICIO, CODIGO, SITUACAO) SELECT ?, ?, ?, 'S', 0, 0, 0, ?, NOW() - INTERVAL '5 days', ?, 'N', 'N', 0, 0, 2026, "
					+ "COALESCE(MAX(CODIGO), 0) + 1, 'AGUARDANDO' FROM PROCESSO WHERE IDCLIENTE = ? AND EXERCICIO = 2026", processo, ID_CLIENTE, tipo, criador, etapas[1], ID_CLIENTE);
			codigo = Integer.parseInt(linha(banco, "SELECT CODIGO FROM PROCESSO WHERE IDPROCESSO = ?", processo)[0]);
			executar(banco, "INSERT INTO PROCESSOREQUERENTE (IDPROCESSOREQUERENTE, IDPROCESSO, PRINCIPAL, SIGILO, IDUSUARIOCRIADOR, DATACRIACAO, TIPOPESSOA, CPFCNPJ, NOME) "
					+ "VALUES (?, ?, 'S', 0, ?, NOW(), 'FISICA', ?, 'REQUERENTE')", requerente, processo, criador, cpf);
			// 1: opened at the local by the server; 2: sent to the requester, who has not replied.
			String ocorrencia = "INSERT INTO PROCESSOOCORRENCIA (IDPROCESSOOCORRENCIA, IDPROCESSO, CODIGO, DATAOCORRENCIA, IDETAPAPROCESSO, SITUACAO, DESCRICAO, SIGILO, OCORRENCIAINTERNA, "
					+ "IDUSUARIOCRIADOR, DATACRIACAO, IDETAPAPROCESSOORIGEM, VIGENTE, IDLOCALTRAMITACAO, IDPESSOA) "
					+ "SELECT ?, ?, ?, NOW() - CAST(? AS INTEGER) * INTERVAL '1 day', ?, ?, ?, 0, 0, ?, NOW(), ?, ?, ?, (SELECT IDPESSOA FROM PESSOA WHERE IDCLIENTE = ? AND CODIGO = ? AND ? = 1)";
			executar(banco, ocorrencia, UUID.randomUUID().toString(), processo, 1, 5, etapas[0], "ENCAMINHADO", "Aberto", criador, etapas[0], 0, local, ID_CLIENTE,
					Integer.valueOf(codigoServidor), 1);
			executar(banco, ocorrencia, ocorrenciaAguardando, processo, 2, 4, etapas[1], "AGUARDANDO", "Aguardando resposta", criador, etapas[0], 1, null, ID_CLIENTE,
					Integer.valueOf(codigoServidor), 2);
			chave = linha(banco, "SELECT CHAVEDEACESSO FROM PARAMETRO WHERE IDCLIENTE = ?", ID_CLIENTE)[0];
			executar(banco, "INSERT INTO PROCESSOOCORRENCIAPRAZO (IDPROCESSOOCORRENCIA, IDPROCESSOREQUERENTE, DATALIMITETRAMITACAO, TRAMITADOPORPRAZOVENCIDO) VALUES (?, ?, CURRENT_DATE - 1, 'N')",
					ocorrenciaAguardando, requerente);
		}
	}

	/** The open processes of a CPF, grouped by type, with the client's access key. */
	@Test
	void processosAbertosPorCpf() throws Exception {
		mockMvc.perform(get("/integracao/processo/abertos-por-cpf-cnpj/" + chave + "/" + cpf)).andExpect(status().isOk())
				.andExpect(jsonPath("$[0].idTipoDeProcesso").value(tipo)).andExpect(jsonPath("$[0].total").value(1))
				.andExpect(jsonPath("$[0].processos[0].codigo").value(codigo)).andExpect(jsonPath("$[0].processos[0].situacao").value("AGUARDANDO"));
	}

	/** A user's audit log: the address each action came from, and no part of an SMTP password. */
	@Test
	void logDoUsuario() throws Exception {
		String idLog = UUID.randomUUID().toString();
		String registro = UUID.randomUUID().toString();
		try (Connection banco = conectar("")) {
			executar(banco, "INSERT INTO LOG (IDLOG, IDUSUARIO, DATA, ACAO, NOMETABELA, VALORCHAVEPRIMARIA, IP) VALUES (?, 'a1b2c3d4-0000-4000-8000-000000000001', NOW(), 1, 'CONFIGEMAIL', ?, '10.20.30.40')",
					idLog, registro);
			executar(banco, "INSERT INTO LOGCAMPO (IDLOGCAMPO, IDLOG, NOMECAMPO, VALORANTERIOR, VALORNOVO) VALUES (?, ?, 'senhaSmtp', 'segredo1', 'segredo2')", UUID.randomUUID().toString(), idLog);
		}
		String entrada = "$[?(@.valorChavePrimaria == '" + registro + "')].";
		mockMvc.perform(get("/integracao/log/" + chave + "/52998224725/" + LocalDate.now().minusDays(1) + "/" + LocalDate.now().plusDays(1)))
				.andExpect(jsonPath(entrada + "ip").value("10.20.30.40")).andExpect(jsonPath(entrada + "valorAnterior").value("********"))
				.andExpect(jsonPath(entrada + "valorNovo").value("********"));
	}

	/** The portal's search (dates as dd-MM-yyyy), categories and a request's steps. */
	@Test
	void portalDaTransparencia() throws Exception {
		mockMvc.perform(get("/pedidos-protocolados").param("idTipoFluxoProcesso", tipo).param("dataCriacaoInicio", "01-01-2026")).andExpect(status().isOk())
				.andExpect(jsonPath("$.length()").value(1)).andExpect(jsonPath("$[0][0]").value(codigo)).andExpect(jsonPath("$[0][3]").value(cpf))
				.andExpect(jsonPath("$[0][6]").value(processo));
		mockMvc.perform(get("/pedidos-protocolados").param("idTipoFluxoProcesso", tipo).param("somenteConcluidos", "true"))
				.andExpect(jsonPath("$.length()").value(0));
		mockMvc.perform(get("/pedidos-protocolados/categoria-combo")).andExpect(jsonPath("$[?(@[0] == '" + tipo + "')][1]").value(nomeTipo + " - v1"));
		mockMvc.perform(get("/pedidos-protocolados/pedidos-protocolados-ocorrencias").param("idProcesso", processo)).andExpect(jsonPath("$.length()").value(2))
				.andExpect(jsonPath("$[0][5]").value("Abertura")).andExpect(jsonPath("$[0][6]").value("Protocolo")).andExpect(jsonPath("$[1][5]").value("Análise"))
				.andExpect(jsonPath("$[0][4]").isNotEmpty()).andExpect(jsonPath("$[1][4]").value(""));
	}

	/** The expired wait returns the process to the previous local and person, and is marked. */
	@Test
	void retornoAutomaticoPorPrazoVencido() throws Exception {
		retornoAutomatico.retornarProcessosComPrazoTramitacaoVencido();

		try (Connection banco = conectar("")) {
			assertArrayEquals(new String[] { "S", null },
					linha(banco, "SELECT TRAMITADOPORPRAZOVENCIDO FROM PROCESSOOCORRENCIAPRAZO WHERE IDPROCESSOOCORRENCIA = ?", ocorrenciaAguardando));
			assertArrayEquals(new String[] { local, "1" },
					linha(banco, "SELECT IDLOCALTRAMITACAO, VIGENTE FROM PROCESSOOCORRENCIA WHERE IDPROCESSO = ? AND CODIGO = 3 AND IDPESSOA IS NOT NULL", processo));
		}
	}
}
