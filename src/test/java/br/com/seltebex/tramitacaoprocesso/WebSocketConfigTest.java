/*
 * Drives the STOMP broker without a socket. CONNECT and SUBSCRIBE frames for a made-up session go
 * into the inbound channel, and an interceptor on the outbound channel captures MESSAGE frames for
 * that session. AvisoControlador then publishes to the user's topic through the context's
 * SimpMessagingTemplate. The interceptor is added before any frame is sent and removed in finally,
 * because the channel belongs to the cached context that other tests share.
 */
package br.com.seltebex.tramitacaoprocesso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso.AvisoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso.AvisoFormulario;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.simp.SimpMessageType;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.messaging.simp.stomp.StompCommand;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.messaging.support.AbstractSubscribableChannel;
import org.springframework.messaging.support.ChannelInterceptor;
import org.springframework.messaging.support.MessageBuilder;

/**
 * A client subscribed to its user's topic gets the notice AvisoControlador sends there,
 * through the STOMP broker that WebSocketConfig sets up.
 */
class WebSocketConfigTest extends ContextoDoProgramaTest {

	@Autowired
	@Qualifier("clientInboundChannel")
	private MessageChannel entrada;

	/**
	 * Typed as AbstractSubscribableChannel because MessageChannel offers no addInterceptor.
	 */
	@Autowired
	@Qualifier("clientOutboundChannel")
	private AbstractSubscribableChannel saida;

	@Autowired
	private SimpMessagingTemplate simpMessagingTemplate;

	@Test
	void avisoChegaAoAssinanteDoTopicoDoUsuario() throws Exception {
		// Random user and session ids keep these frames apart from any other session on the shared
		// broker.
		UUID idUsuario = UUID.randomUUID();
		String sessao = UUID.randomUUID().toString();
		BlockingQueue<Message<?>> recebidas = new LinkedBlockingQueue<>();
		ChannelInterceptor captura = new ChannelInterceptor() {
			@Override
			public Message<?> preSend(Message<?> message, MessageChannel channel) {
				StompHeaderAccessor cabecalho = StompHeaderAccessor.wrap(message);
				// Only MESSAGE frames of this session are kept; acknowledgements and other
				// sessions' traffic pass by uncaptured.
				if (sessao.equals(cabecalho.getSessionId()) && SimpMessageType.MESSAGE.equals(cabecalho.getMessageType())) {
					recebidas.add(message);
				}
				// The message is returned unchanged, so delivery to the broker's clients goes on.
				return message;
			}
		};
		saida.addInterceptor(captura);
		try {
			StompHeaderAccessor conectar = StompHeaderAccessor.create(StompCommand.CONNECT);
			conectar.setSessionId(sessao);
			entrada.send(MessageBuilder.createMessage(new byte[0], conectar.getMessageHeaders()));
			StompHeaderAccessor assinar = StompHeaderAccessor.create(StompCommand.SUBSCRIBE);
			assinar.setSessionId(sessao);
			// This subscription id is checked later on the captured frame.
			assinar.setSubscriptionId("sub-0");
			assinar.setDestination("/topic/messages/" + idUsuario);
			entrada.send(MessageBuilder.createMessage(new byte[0], assinar.getMessageHeaders()));

			AvisoFormulario formulario = new AvisoFormulario();
			formulario.getAviso().setTitulo("Manutenção às 22h");
			// The inbound channel runs on its own threads: send again until the subscription holds.
			Message<?> mensagem = null;
			// Up to 50 polls of 200 ms each bound the wait to about ten seconds before
			// assertNotNull fails.
			for (int i = 0; i < 50 && mensagem == null; i++) {
				new AvisoControlador(UsuariosHardcode.USUARIO_WS_INTEGRACAO).enviarAviso(idUsuario, formulario, simpMessagingTemplate);
				mensagem = recebidas.poll(200, TimeUnit.MILLISECONDS);
			}
			assertNotNull(mensagem);
			assertEquals("sub-0", StompHeaderAccessor.wrap(mensagem).getSubscriptionId());
			// The payload leaves the broker as bytes; it is read as UTF-8 so the accented title
			// can be matched inside the JSON.
			String corpo = new String((byte[]) mensagem.getPayload(), StandardCharsets.UTF_8);
			assertTrue(corpo.contains("\"titulo\":\"Manutenção às 22h\""), corpo);
		} finally {
			saida.removeInterceptor(captura);
		}
	}
}
