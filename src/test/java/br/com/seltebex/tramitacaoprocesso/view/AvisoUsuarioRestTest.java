/*
 * Checks that an activated notice reaches a connected user of the same client. The admin creates
 * the notice inactive, names the editor as its target, and the editor registers a connection. A
 * temporary interceptor on the broker channel then captures what activation sends to the editor's
 * topic. The pushed notice must show the user's entry unseen. Marking it seen through the editor's
 * own call must flip it to "S".
 */
package br.com.seltebex.tramitacaoprocesso.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import br.com.seltebex.tramitacaoprocesso.ContextoDoProgramaTest;

import com.auth0.jwt.JWT;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.MediaType;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.simp.SimpMessageHeaderAccessor;
import org.springframework.messaging.support.AbstractSubscribableChannel;
import org.springframework.messaging.support.ChannelInterceptor;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * A notice written by the administrator of a client of its own, aimed at a user of that client
 * who registered the connection, and pushed to that user's topic of the STOMP broker when activated.
 */
class AvisoUsuarioRestTest extends ContextoDoProgramaTest {

	/**
	 * The broker channel that messages for STOMP destinations pass through, so an interceptor here
	 * sees what the broker sends to subscribers.
	 */
	@Autowired
	@Qualifier("brokerChannel")
	private AbstractSubscribableChannel canalDoBroker;

	private String chamar(MockHttpServletRequestBuilder pedido, String token, String corpo) throws Exception {
		if (corpo != null) {
			pedido.contentType(MediaType.APPLICATION_JSON).content(corpo);
		}
		return mockMvc.perform(pedido.header("Authorization", token)).andReturn().getResponse().getContentAsString();
	}

	@Test
	void avisoAtivadoChegaAoUsuarioConectado() throws Exception {
		UUID idCliente = UUID.randomUUID();
		// Both tokens are bound to the same fresh client, so the admin can target the editor, and
		// no earlier notice or connection of that client exists.
		String admin = TokenDeClienteNovo.de(token("admin", "admin"), idCliente);
		String editor = TokenDeClienteNovo.de(token("editor", "editor"), idCliente);
		// The first seven characters of the header value are dropped so JWT.decode gets the bare
		// token. Its subject is the editor's user id, which names the topic.
		String idEditor = JWT.decode(editor.substring(7)).getSubject();

		// The notice is created inactive, so nothing is pushed before the interceptor is in place.
		JsonObject aviso = JsonParser.parseString(chamar(post("/aviso"), admin, "{\"aviso\":{\"titulo\":\"Manutenção\",\"conteudo\":\"Sistema fora às 18h\",\"ativo\":\"N\"}}"))
				.getAsJsonObject().getAsJsonObject("aviso");
		String idAviso = aviso.get("idAviso").getAsString();
		assertTrue(chamar(post("/aviso/aviso-usuario"), admin, "{\"aviso\":{\"idAviso\":\"" + idAviso + "\",\"avisosUsuario\":[{\"idUsuario\":\"" + idEditor
				+ "\",\"nomeUsuario\":\"Servidor Editor\"}]}}").contains("SUCESSO"));
		assertEquals("true", chamar(get("/aviso/tem-usuario/" + idAviso), admin, null));
		// The editor's connection must be registered before activation for the push to be sent.
		chamar(post("/aviso/registrar-conexao"), editor, null);

		// A list safe to add to from any thread that sends on the channel.
		List<String> enviados = new CopyOnWriteArrayList<>();
		ChannelInterceptor escuta = new ChannelInterceptor() {
			@Override
			public Message<?> preSend(Message<?> mensagem, MessageChannel canal) {
				if (("/topic/messages/" + idEditor).equals(SimpMessageHeaderAccessor.getDestination(mensagem.getHeaders()))) {
					enviados.add(new String((byte[]) mensagem.getPayload(), StandardCharsets.UTF_8));
				}
				return mensagem;
			}
		};
		// The interceptor is added only around activation and removed in finally, so it can't
		// catch messages of other tests sharing the context.
		canalDoBroker.addInterceptor(escuta);
		try {
			assertTrue(chamar(put("/aviso/ativar/" + idAviso), admin, null).contains("SUCESSO"));
		} finally {
			canalDoBroker.removeInterceptor(escuta);
		}
		// Exactly one message must reach the editor's topic, and its payload is JSON bytes in
		// UTF-8.
		assertEquals(1, enviados.size());
		JsonObject empurrado = JsonParser.parseString(enviados.get(0)).getAsJsonObject().getAsJsonObject("aviso");
		assertEquals("Manutenção", empurrado.get("titulo").getAsString());
		assertEquals("N", empurrado.getAsJsonArray("avisosUsuario").get(0).getAsJsonObject().get("visto").getAsString());

		String idAvisoUsuario = empurrado.getAsJsonArray("avisosUsuario").get(0).getAsJsonObject().get("idAvisoUsuario").getAsString();
		// The entry's id comes from the pushed payload. The editor, not the admin, marks it seen.
		String visto = chamar(put("/aviso/aviso-usuario/visualizar/" + idAvisoUsuario), editor, null);
		assertEquals("S", JsonParser.parseString(visto).getAsJsonObject().getAsJsonObject("avisoUsuario").get("visto").getAsString());
	}
}
