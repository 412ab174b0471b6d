package br.com.seltebex.tramitacaoprocesso.controller.configuracao.email;

import br.com.seltebex.utils.front.mensagem.EsMensagens;

import lombok.Data;

/**
 * @semantica ResumoSemantico:</b> Agrega dados de configuração de email e as mensagens da operação.<br/>
 * 
 */
@Data
public class ConfiguracaoEmailFormulario {
 /**
  * Starts non-null, so a form returned without a stored configuration carries an empty VO rather
  * than null.
  */
 private ConfiguracaoEmailVO configEmail = new ConfiguracaoEmailVO();
 private EsMensagens esMensagens = new EsMensagens();
 
}
