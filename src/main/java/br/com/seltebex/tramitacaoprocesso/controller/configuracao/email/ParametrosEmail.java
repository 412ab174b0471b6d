/*
 * Plain data holder for the values that fill an email's text, one String field per placeholder
 * listed in TagsEmail. Lombok @Data generates getters, setters, equals, hashCode and toString, and
 * all fields start null.
 */
package br.com.seltebex.tramitacaoprocesso.controller.configuracao.email;

import lombok.Data;

@Data
public class ParametrosEmail {

    private String nomeSolicitante;
    private String numeroProcesso;
    private String exercicio;
    private String assunto;
    private String descricaoProcesso;
    private String dataAbertura;
    private String numeroDocumento;
    private String protocolos;
    private String motivo;
    private String dataFinalizacao;
    private String dataPrevisao;
    private String dataOcorrencia;
    private String nomeEtapa;
    private String tipoProcesso;
    private String descricaoTramitacao;
    private String url;
    private String prazoDiasRespostaRequerente;
}
