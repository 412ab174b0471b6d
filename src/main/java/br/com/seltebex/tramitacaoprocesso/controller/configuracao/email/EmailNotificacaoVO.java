package br.com.seltebex.tramitacaoprocesso.controller.configuracao.email;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;

import jakarta.validation.constraints.AssertTrue;

import lombok.Builder;
import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * @semantica ResumoSemantico:</b> ViewObject usada para aplicar as validações básicas de {@linkplain EmailNotificacao} <br/>
 * 
 * @implementationNote informação adicional:</b> Essa validação não faz validações de Relacionamento nem Seguranças <br/>
 */
@Data
@Builder
public class EmailNotificacaoVO {
	
	@Builder.Default
	private SimNao ativo = SimNao.S;
	
	private String descricao;

	private String assunto;
	
	private String corpoEmail;
	
	private String emailResponsavel;

	/**
	 * The check passes only when ativo is N or the subject is not blank. A null ativo still
	 * requires a subject.
	 */
	@AssertTrue(message = "Assunto deve ser informado.")
	public boolean isAssuntoValido() {
        return SimNao.N.equals(ativo) || StringUtils.isNotBlank(assunto);
    }
	
	/**
	 * Uses the same rule as the subject: empty or whitespace-only text fails unless ativo is N.
	 */
	@AssertTrue(message = "Corpo do Email deve ser informado.")
	public boolean isCorpoEmailValido() {
        return SimNao.N.equals(ativo) || StringUtils.isNotBlank(corpoEmail);
    }

}
