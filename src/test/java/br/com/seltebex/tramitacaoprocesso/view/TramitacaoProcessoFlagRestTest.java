/*
 * Toggles two per-user switches through the REST layer, both with the editor's token. A named flag
 * is read, set to S, read back by session and by user id, then set to N and read again. The bare
 * JWT goes both in the path and, with its Bearer prefix, in the Authorization header. The
 * forwarded-mail choice is set for the reader by user id and read anonymously by that user's CPF.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * A user's flags at the account server, set by the logged user and read back for the session's
 * client; and a user's choice to receive forwarded e-mail, set by an editor and read by CPF.
 */
class TramitacaoProcessoFlagRestTest extends ContextoDoProgramaTest {

	/**
	 * The set flag's reply must carry ID_EDITOR, and the second test holds only if CPF_LEITOR is
	 * the CPF of the user ID_LEITOR names.
	 */
	private static final String ID_EDITOR = "a1b2c3d4-0000-4000-8000-000000000002";
	private static final String ID_LEITOR = "a1b2c3d4-0000-4000-8000-000000000003";
	private static final String CPF_LEITOR = "39053344705";

	@Test
	void flagDoUsuarioLogado() throws Exception {
		String token = token("editor", "editor");
		// token() yields "Bearer <jwt>"; cutting the seven-character prefix leaves the bare JWT
		// that the path segment takes.
		String jwt = token.substring("Bearer ".length());
		// An eight-character random suffix names a flag never set before, so the first read must
		// give false.
		String flag = "flagDeTeste" + UUID.randomUUID().toString().substring(0, 8);
		mockMvc.perform(get("/flag/logado/" + jwt).param("flagDescricao", flag).header("Authorization", token)).andExpect(content().string("false"));
		mockMvc.perform(put("/flag/S/" + jwt).param("flagDescricao", flag).header("Authorization", token))
				.andExpect(jsonPath("$.flagVO.flagAtiva").value("S")).andExpect(jsonPath("$.flagVO.usuario.idUsuario").value(ID_EDITOR));
		mockMvc.perform(get("/flag/logado/" + jwt).param("flagDescricao", flag).header("Authorization", token)).andExpect(content().string("true"));
		mockMvc.perform(get("/flag").param("idUsuario", ID_EDITOR).param("flagDescricao", flag).header("Authorization", token)).andExpect(content().string("true"));
		mockMvc.perform(put("/flag/N/" + jwt).param("flagDescricao", flag).header("Authorization", token));
		mockMvc.perform(get("/flag/logado/" + jwt).param("flagDescricao", flag).header("Authorization", token)).andExpect(content().string("false"));
	}

	@Test
	void recebeEmailEncaminhado() throws Exception {
		String token = token("editor", "editor");
		// %s is left open and filled with S or N by String.format on each call, while the reader's
		// id and the editor's bare JWT stay fixed.
		String caminho = "/processo/alterar-flag-encaminha-email/%s/" + ID_LEITOR + "/" + token.substring("Bearer ".length());
		mockMvc.perform(put(String.format(caminho, "S")).header("Authorization", token)).andExpect(jsonPath("$.esMensagens.mensagens[0].tipo").value("SUCESSO"));
		// The read carries no Authorization header and identifies the user by CPF alone.
		mockMvc.perform(get("/processo/recebe-email-encaminhado/" + CPF_LEITOR)).andExpect(content().string("true"));
		mockMvc.perform(put(String.format(caminho, "N")).header("Authorization", token));
		mockMvc.perform(get("/processo/recebe-email-encaminhado/" + CPF_LEITOR)).andExpect(content().string("false"));
	}
}
