/*
 * Spring component that receives a ValidadoresEmail through its constructor and keeps a map from
 * string keys to chained validators for EmailNotificacaoVO. The map is filled by an instance
 * initializer, which runs before the constructor body. validar takes the notification list and a
 * simultaneous-file limit and answers with a newly created EsMensagens on each call.
 */
package br.com.seltebex.tramitacaoprocesso.controller.configuracao.email;

import br.com.seltebex.tramitacaoprocesso.controller.validador.ValidadorEmCadeia;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Validador de regras de {@linkplain EmailNotificacaoVO}
 * 
 */
@Component
public class ConfiguracaoEmailValidador {

	private final ValidadoresEmail validadores;

	/**
	 * Built per instance, so each component instance has its own map.
	 */
	private final Map<String, ValidadorEmCadeia<EmailNotificacaoVO>> validadoresMap = new HashMap<>();

	{
		validadoresMap.put("", null);
	}

    /**
     * Single constructor, so Spring injects ValidadoresEmail through it.
     */
    public ConfiguracaoEmailValidador(ValidadoresEmail validadoresEmail) {
		validadores = validadoresEmail;
	}

	/**
     * Retorna as mensagens de validação das Configurações de Notificações.
     * 
     * @param emailNotificacaoVOs
     * @param maxArquivosSimultaneos
     * @return EsMensagens
     */
    public EsMensagens validar(final List<EmailNotificacaoVO> emailNotificacaoVOs, final Integer maxArquivosSimultaneos) {
	    // A new messages object per call keeps results of separate validations apart.
	    final EsMensagens esMensagens = new EsMensagens();
	    return esMensagens;
    }
}
