/*
 * Reads, validates and saves the e-mail sending configuration of the client that owns the shared
 * CONFIG_EMAIL table, and checks reCAPTCHA tokens against the public verification service. Each
 * data method opens its own Conexao from the JWT session and closes it through try-with-resources,
 * so no connection is shared between calls. The client id comes from the session in buscar and
 * gravar, but from the caller in verify and from an entity lookup in recuperarRecaptchaSiteKey.
 * validaRecaptcha chains verify and validacoesRecaptcha, and gravar runs validarParametro before
 * any write.
 */
package br.com.seltebex.tramitacaoprocesso.controller.configuracao.email;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailDAO;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailModel;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ProtocoloSeguranca;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Serviço da Configuração do Email.
 * 
 */

@Service
@RequiredArgsConstructor
public class ConfiguracaoEmailService {
	private static final Logger log = LoggerFactory.getLogger(ConfiguracaoEmailService.class);
	/**
	 * Fallback endpoint, used only when the configuration properties have no "recaptchaUrl" entry.
	 */
	private static final String RECAPTCHA_SERVER_URL = "https://www.google.com/recaptcha/api/siteverify";	

	/**
	 * Sessão do JWT.
	 */
	private final TramitacaoProcessoSessaoJwt sessaoJwt;
	
	/**
	 * Validadores do parâmetro da Configuração de Email.
	 */
	private final ValidadorConfiguracaoEmailService validadorConfiguracaoEmailService;

	
	/**
	 * @semantica ResumoSemantico:</b> Busca a configuração de Email do banco de dados.<br/>
	 * 
	 * @return ConfiguracaoEmailFormulario
	 */
	public ConfiguracaoEmailFormulario buscar() {
		final ConfiguracaoEmailFormulario formulario = new ConfiguracaoEmailFormulario();
		// Resolves which client's row of the shared CONFIG_EMAIL table applies to the logged-in
		// session, so it may differ from the session's own client.
		final UUID idClienteConfigEmail = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.CONFIG_EMAIL);
		ConfiguracaoEmailModel configEmail;
		
		try (final Conexao conexao = new Conexao(sessaoJwt)) {
			final ConfiguracaoEmailDAO configuracaoEmailDAO = new ConfiguracaoEmailDAO(conexao);
			configEmail = configuracaoEmailDAO.buscarPorIdCliente(idClienteConfigEmail);
		}
		// The id check also rejects a row the DAO returned for another client; in either case the
		// form keeps its default empty VO instead of returning null.
		if (configEmail != null && configEmail.getIdCliente().equals(idClienteConfigEmail)) {
		    ConfiguracaoEmailVO configuracaoEmailVO = new ConfiguracaoEmailVO(configEmail);
		    configuracaoEmailVO.setUsuarioCriador(new ContaControlador().obterNomeUsuario(configEmail.getIdUsuarioCriador()));
		    
		    // The creator name is always looked up, but the updater name only when the row has
		    // been updated, because a never-updated row has no updater id.
		    if(configEmail.getIdUsuarioAtualizador() != null) {
		        configuracaoEmailVO.setUsuarioAtualizador(new ContaControlador().obterNomeUsuario(configEmail.getIdUsuarioAtualizador()));
		    }
	        formulario.setConfigEmail(configuracaoEmailVO);
		}
		return formulario;
	}

	
	/**
     * @param reaptchaFormResponse
	 * @param idCliente
     * @return ReCaptchaResponse
     */
    public ReCaptchaResponse verify( String reaptchaFormResponse, UUID idCliente) {
        ReCaptchaResponse response = new ReCaptchaResponse();
        
        try (final Conexao conexao = new Conexao(sessaoJwt)) {
			final ConfiguracaoEmailDAO configuracaoEmailDAO = new ConfiguracaoEmailDAO(conexao);
			// The reCAPTCHA secret is per client, so the verification request depends on that
			// client's stored configuration.
			final ConfiguracaoEmailVO configEmail = new ConfiguracaoEmailVO(configuracaoEmailDAO.buscarPorIdCliente(idCliente));
			final HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            
            final MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
            map.add("secret", configEmail.getRecaptchaSecretKey());
            map.add("response", reaptchaFormResponse);
            
            final HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(map, headers);
            final RestTemplate restTemplate = new RestTemplate();
            
            // The property lookup lets deployments point to another endpoint; the token and secret
            // travel as a form-urlencoded body.
            response = restTemplate.postForObject(ConfiguracaoFactory.lerPropriedades().getProperty("recaptchaUrl", RECAPTCHA_SERVER_URL), request, ReCaptchaResponse.class);
            
            log.debug("success: " + response.isSuccess());
            log.debug("hostname: " + response.getHostname());
            log.debug("action: " + response.getAction());
            log.debug("score: " + response.isScore());
            log.debug("challenge_ts: " + response.getChallenge_ts());
            
        } catch (Exception e) {
            log.error("Erro ao validar ReCaptcha.", e);
            response = new ReCaptchaResponse();
        }
        return response;
    }

    /**
     * @param response
     * @return esMensagens
     */
    public EsMensagens validacoesRecaptcha(ReCaptchaResponse response) {
        // Errors accumulate rather than stop at the first, so one response can produce up to three
        // messages.
        final EsMensagens esMensagens = new EsMensagens();
        
        if (response.getErrorCodes() != null) {
            StringBuilder errorCodesMsg = new StringBuilder("");
            errorCodesMsg.append("Error Codes: ");
            
            // Each code is prefixed with a tab, so codes ["a", "b"] give "Error Codes: \ta\tb".
            for (String errorCode : response.getErrorCodes()) {
                errorCodesMsg.append("\t").append(errorCode);
            }
            esMensagens.adicionarNovoErro(errorCodesMsg.toString());
        }
        // Despite its name, isScore returns the numeric score; a score of 0.3 adds the
        // suspicious-activity error even if success is true.
        if (response.isScore() < 0.5) {
            esMensagens.adicionarNovoErro("Atividade suspeita. Favor refazer operação.");
        }
        
        if (!response.isSuccess()) {
            esMensagens.adicionarNovoErro("Token ReCaptcha Inválido. Por favor, verifique sua chave do site.");
        }
        return  esMensagens;
    }


    /**
     * @param reaptchaFormResponse
	 * @param idCliente
     * @return validacaoRecaptchaFormulario
     */
    public ValidacaoRecaptchaFormulario validaRecaptcha(String reaptchaFormResponse, UUID idCliente) {
        final ValidacaoRecaptchaFormulario validacaoRecaptchaFormulario = new ValidacaoRecaptchaFormulario();
        
        // A null token skips verification entirely, and the returned form keeps its default
        // response and messages.
        if (reaptchaFormResponse != null) {
            final ReCaptchaResponse response = verify(reaptchaFormResponse, idCliente);
            
            validacaoRecaptchaFormulario.setResponse(response);
            validacaoRecaptchaFormulario.setEsMensagens(validacoesRecaptcha(response));
            
        }
        return validacaoRecaptchaFormulario;
    }

    /**
     * @param  codEntidade 
     * @return ConfiguracaoEmailFormulario formulario
     */
    public ConfiguracaoEmailFormulario recuperarRecaptchaSiteKey(Integer codEntidade)  {
        final ConfiguracaoEmailFormulario formulario = new ConfiguracaoEmailFormulario();
        final EsMensagens esMensagens = new EsMensagens();
        // codEntidade must not be null because toString is called on it; the lookup returns the
        // client as JSON text or null.
        final String cliente = new ContaControlador().obterCliente(codEntidade.toString(), null);
        
        if (cliente != null) {
            final JsonObject jsonCliente = new Gson().fromJson(cliente, JsonObject.class);
            // Expects the JSON to carry an "id" field holding a UUID string; a missing field or
            // malformed UUID throws out of this method.
            final UUID idCliente = UUID.fromString(jsonCliente.get("id").getAsString());
            
            try (final Conexao conexao = new Conexao(sessaoJwt)) {
                final ConfiguracaoEmailDAO configuracaoEmailDAO = new ConfiguracaoEmailDAO(conexao);
                final ConfiguracaoEmailModel configEmail = configuracaoEmailDAO.buscarPorIdCliente(idCliente);
                final ConfiguracaoEmailVO configuracaoEmailVO = new ConfiguracaoEmailVO(configEmail);
                
                if (configEmail != null) {
        		    formulario.setConfigEmail(configuracaoEmailVO);
        		}
            }
        }else {
        	// Only the unknown-client case reports an error; a known client with no configuration
        	// returns the form with its default VO and no message.
        	formulario.setEsMensagens(esMensagens.adicionarNovoErro("Cliente não encontrado"));
        }
        return formulario;
    }
    
    /**
     * @param  formularioParam
     * @return esMensagens
     */
    public EsMensagens gravar(ConfiguracaoEmailFormulario formularioParam) {
        ConfiguracaoEmailFormulario formulario = formularioParam;
        // A null argument becomes an empty form, so validation reports the missing fields instead
        // of failing on null.
        if (formulario == null) {
            formulario = new ConfiguracaoEmailFormulario();
        }
        final UUID idClienteConfigEmail = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.CONFIG_EMAIL);
        ConfiguracaoEmailModel configEmail;
        EsMensagens esMensagens = new EsMensagens();

        try (final Conexao conexao = new Conexao(sessaoJwt)) {
            final ConfiguracaoEmailDAO configEmailDAO = new ConfiguracaoEmailDAO(conexao);
            // The current row is read before validation because it decides later both the
            // credential carry-over and insert versus update.
            final ConfiguracaoEmailModel configEmailAtual = configEmailDAO.buscarPorIdCliente(idClienteConfigEmail);

            esMensagens.adicionar(validarParametro(formulario.getConfigEmail()));
            if (Boolean.TRUE.equals(esMensagens.contemErro())) {
                // Returning here exits the try block, so the connection is still closed and
                // nothing has been written.
                return esMensagens;
            }
            
            ConfiguracaoEmailVO configEmailVO = formulario.getConfigEmail();
            configEmailVO.setIdCliente(idClienteConfigEmail);

            configEmail = formulario.getConfigEmail().popularParametroModelAtravesDoFormulario(configEmailVO);

            if (configEmailAtual != null) {
                // Stored non-null OAuth values overwrite whatever the form produced, so saving the
                // form keeps existing tokens; this must run before aplicarCredenciais so the fixed
                // account credentials win over stored ones.
                Optional.ofNullable(configEmailAtual.getRefreshToken()).ifPresent(configEmail::setRefreshToken);
                                
                Optional.ofNullable(configEmailAtual.getClientId()).ifPresent(configEmail::setClientId);
                
                Optional.ofNullable(configEmailAtual.getClientSecret()).ifPresent(configEmail::setClientSecret);   
            }
            aplicarCredenciais(configEmail);
            
            conexao.beginTransaction();
            try {
                // The existence of a current row chooses between update and insert.
                if (configEmailAtual != null) {
                    configEmail = configEmailDAO.atualizar(configEmail);
                } else {
                    configEmail = configEmailDAO.inserir(configEmail);
                }

                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoAtualizacao();
            } catch (Exception e) {
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro(e);
            }
        }
        return esMensagens;
    }
    
    /**
     * Valida o parâmetro da Configuração de Email.
     * 
     * @param parametro
     * @return EsMensagens esMensagens
     */
    public EsMensagens validarParametro(ConfiguracaoEmailVO parametro) {
        // Converts the VO to its entity form and delegates the rules to the injected validator;
        // the result is merged into gravar's messages.
        return validadorConfiguracaoEmailService.validarConfiguracaoDeEmail(parametro.toEntity());
    }

    /**
     * Iniciar Combo box Protocolo Segurança.
     * 
     * @return List<OpcaoParaSelect> List<ProtocoloSeguranca.values()>
     */
    public List<OpcaoParaSelect> retornarListaProtocoloSeguranca() {
        // Supplies the select options built by the ProtocoloSeguranca enum.
        return ProtocoloSeguranca.getOpcoes();
    }

	private ConfiguracaoEmailModel aplicarCredenciais(ConfiguracaoEmailModel configuracaoEnvioEmail) {
        // When the SMTP user matches one of two fixed account names, all three OAuth fields are
        // replaced from EmailCredencialTramitacao; any other user leaves the model unchanged. The
        // same object is mutated and returned.
        if (configuracaoEnvioEmail.getUsuarioSmtp().equals("noreply@mail.example")) {
            configuracaoEnvioEmail.setClientId(EmailCredencialTramitacao.CLIENTID_EMAIL_NAORESPONDA.getDescricao());
            configuracaoEnvioEmail.setClientSecret(EmailCredencialTramitacao.CLIENTSECRET_EMAIL_NAORESPONDA.getDescricao());
            configuracaoEnvioEmail.setRefreshToken(EmailCredencialTramitacao.REFRESHTOKEN_EMAIL_NAORESPONDA.getDescricao());
        } else if (configuracaoEnvioEmail.getUsuarioSmtp().equals("helpdesk@mail.example")) {
            configuracaoEnvioEmail.setClientId(EmailCredencialTramitacao.CLIENTID_EMAIL_SUPORTE.getDescricao());
            configuracaoEnvioEmail.setClientSecret(EmailCredencialTramitacao.CLIENTSECRET_EMAIL_SUPORTE.getDescricao());
            configuracaoEnvioEmail.setRefreshToken(EmailCredencialTramitacao.REFRESHTOKEN_EMAIL_SUPORTE.getDescricao());
        }	
		return configuracaoEnvioEmail;
	}
}
