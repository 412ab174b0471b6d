/*
 * Holds the fields of an error response. Lombok's @Data generates getters, setters, equals,
 * hashCode and toString for them.
 */
package br.com.seltebex.tramitacaoprocesso.webservice.dto.json;

import lombok.Data;

@Data
public class RespostaErro {

	private String nome;

	private boolean propagavel;

	private String codigoResposta;

	private String mensagem;

	private Object causa;

	private String descricao;

	private String nomeServico;

	private String idSolicitacao;

}
