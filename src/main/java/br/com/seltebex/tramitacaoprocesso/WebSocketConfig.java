package br.com.seltebex.tramitacaoprocesso;

import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;

@Configuration
@EnableWebSocketMessageBroker
public class WebSocketConfig 
    implements WebSocketMessageBrokerConfigurer{

    @Override
    public void configureMessageBroker(final MessageBrokerRegistry registry) {
         
        /**
         * Habilita um simples memory-based message broker para enviar mensagens de 
         * usuário de volta para o client através do
         * destino prefixado: "/topic", isso significa que toda só podemos 
         * enviar uma mensagem ao destino /topic.
         */
        registry.setApplicationDestinationPrefixes("/app")
    	   .setUserDestinationPrefix("/user");
        
        // Only destinations under /topic reach the in-memory broker. Destinations under /app are
        // routed to the application's message handlers instead.
        registry.enableSimpleBroker("/topic");
        
    }
 
    /**
     * Both endpoints accept STOMP connections from any origin.
     */
    @Override
    public void registerStompEndpoints(final StompEndpointRegistry registry) {
    	/**
         * Registra o client / para que possa se conectar na rota /avisos
         */
        registry.addEndpoint("/avisos")
                .setAllowedOriginPatterns("*");
        
        // A second endpoint with the same origin rule, so clients may connect on either route.
        registry.addEndpoint("/mensagens")
	    	    .setAllowedOriginPatterns("*");
        
    }
 
}
