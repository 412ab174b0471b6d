/*
 * Builds the whole chain the digest needs before running the job: a token, the client's
 * parameters, the admin as a person in both databases, a GreenMail server on a free port set as
 * the client's SMTP server, a document awaiting the admin's signature, and all seven weekdays
 * enabled. After the user turns on the digest flag through the program, one run must mail exactly
 * one digest. A second run with today excluded must add none. The finally block stops the server
 * and points the configuration back at SMTP_LOCAL for the tests that share this client.
 */
package br.com.seltebex.tramitacaoprocesso.controller.notificacao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.conectar;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.executar;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.garantirConfigEmail;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.garantirParametro;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.garantirPessoa;
import static br.com.seltebex.tramitacaoprocesso.BancoDeTeste.SMTP_LOCAL;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.sql.Connection;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The daily job mails a flagged user with a document awaiting their signature the digest of
 * their pending items, through the client's own SMTP server (CONFIGEMAIL), here an in-process one.
 */
class EnvioEmailPendenciasControllerTest extends ContextoDoProgramaTest {

	private static final String ID_ADMIN = "a1b2c3d4-0000-4000-8000-000000000001";
	/**
	 * The admin's CPF, by which garantirPessoa finds or creates the SCP person.
	 */
	private static final String CPF_ADMIN = "52998224725";

	@Autowired
	private EnvioEmailPendenciasController envioEmailPendencias;

	/**
	 * getSubject can throw a checked exception, so a message that fails here counts as no digest.
	 */
	private static List<MimeMessage> digests(GreenMail smtp) {
		return Arrays.stream(smtp.getReceivedMessages()).filter(m -> {
			try {
				return "Minhas pendências eProcessos".equals(m.getSubject());
			} catch (Exception e) {
				return false;
			}
		}).collect(Collectors.toList());
	}

	@Test
	void enviaAsPendenciasDoUsuarioPeloSmtpDoCliente() throws Exception {
		String token = token("admin", "admin");
		garantirParametro(mockMvc, token);
		// The admin as a person of database 2 (by CPF) and of the client in database 1.
		String[] pessoaScp = garantirPessoa(ID_CLIENTE, CPF_ADMIN, "ADMINISTRADOR LOCAL", "admin@exemplo.local");
		// A dynamic port avoids a clash with SMTP_LOCAL, and with authentication disabled the
		// configured user and password are accepted.
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort()).withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		smtp.start();
		// The client's SMTP server is the in-process one.
		garantirConfigEmail(mockMvc, token, smtp.getSmtp().getPort());
		try (Connection banco = conectar("")) {
			// A document of the client awaiting the admin's signature.
			String idDocumento = UUID.randomUUID().toString();
			// CODIGO is the client's highest code for exercise 2026 plus one, or 1 when there is
			// none.
			executar(banco, "INSERT INTO DOCUMENTO (IDDOCUMENTO, IDCLIENTE, CODIGO, NOME, NOMEARQUIVO, MIME, SITUACAO, IDUSUARIOCRIADOR, DATACRIACAO, EXERCICIO, PAGINADO) "
					+ "SELECT ?, ?, COALESCE(MAX(CODIGO), 0) + 1, 'Pendente', 'pendente.pdf', 'application/pdf', 'ENCAMINHADO_ASSINATURA', ?, NOW(), 2026, 0 "
					+ "FROM DOCUMENTO WHERE IDCLIENTE = ? AND EXERCICIO = 2026", idDocumento, ID_CLIENTE, ID_ADMIN, ID_CLIENTE);
			// The signer is the database 1 person whose CODIGO equals the SCP code returned by
			// garantirPessoa.
			executar(banco, "INSERT INTO DOCUMENTOASSINATURA (IDDOCUMENTOASSINATURA, IDDOCUMENTO, IDPESSOA, IDUSUARIOCRIADOR, DATACRIACAO, OBRIGATORIO, ASSINATURAREJEITADA) "
					+ "SELECT ?, ?, IDPESSOA, ?, NOW(), 0, 0 FROM PESSOA WHERE IDCLIENTE = ? AND CODIGO = ?", UUID.randomUUID().toString(), idDocumento, ID_ADMIN,
					ID_CLIENTE, Integer.valueOf(pessoaScp[0]));
			// The digest goes out every weekday.
			executar(banco, "UPDATE CONFIGEMAIL SET DIASENVIOEMAILPENDENCIA = 'MONDAY,TUESDAY,WEDNESDAY,THURSDAY,FRIDAY,SATURDAY,SUNDAY' WHERE IDCLIENTE = ?", ID_CLIENTE);
		}
		try {
			// The user asks for the digest through the program.
			String jwt = token.substring("Bearer ".length());
			mockMvc.perform(put("/flag/S/" + jwt).param("flagDescricao", FlagDescricao.ENVIAREMAILPENDENCIAS.getDescricao()).header("Authorization", token))
					.andExpect(status().isOk());

			envioEmailPendencias.enviarEmailMinhasPendencias();

			List<MimeMessage> digests = digests(smtp);
			assertEquals(1, digests.size());
			// The recipient must be the SCP person's e-mail as returned by garantirPessoa.
			assertEquals(pessoaScp[1], digests.get(0).getAllRecipients()[0].toString());
			String corpo = ((MimeMultipart) digests.get(0).getContent()).getBodyPart(0).getContent().toString();
			// Any positive count passes, since the client can hold other documents awaiting the
			// admin.
			assertTrue(corpo.matches("(?s).*&rarr; [1-9]\\d* documento\\(s\\) aguardando assinatura.*"), corpo);
			assertTrue(corpo.contains("href=\"http://localhost:4200/minhas-pendencias\""), corpo);
			assertTrue(corpo.contains("<p>Prefeitura Municipal de Exemplo </p>"), corpo);

			// A client whose weekdays leave today out gets no digest.
			try (Connection banco = conectar("")) {
				// plus(1) wraps around, so on a Sunday the only day left is MONDAY; either way,
				// today is not listed.
				executar(banco, "UPDATE CONFIGEMAIL SET DIASENVIOEMAILPENDENCIA = ? WHERE IDCLIENTE = ?", LocalDate.now().getDayOfWeek().plus(1).name(), ID_CLIENTE);
			}
			envioEmailPendencias.enviarEmailMinhasPendencias();
			// GreenMail keeps the earlier message, so a count still at 1 means the second run sent
			// nothing.
			assertEquals(1, digests(smtp).size());
		} finally {
			smtp.stop();
			// Pointing the configuration back at SMTP_LOCAL after stopping the server leaves the
			// shared client on the setup's SMTP server for later tests.
			garantirConfigEmail(mockMvc, token, SMTP_LOCAL);
		}
	}
}
