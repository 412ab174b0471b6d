package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta;

import br.com.seltebex.utils.front.mensagem.EsMensagens;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Objeto que contem o pdf gerado para retornar.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ConsultaFichaProcessoVO {

	byte[] arquivo;
	EsMensagens esMensagens = new EsMensagens();

}
