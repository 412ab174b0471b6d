/*
 * Lombok @Data bean with one record's identifiers; dataInclusaoTce stays a String, so no date
 * parsing happens here.
 */
package br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.vo;

import java.util.UUID;

import lombok.Data;

@Data
public class PessoaRetornoDadosSucesso {
    private UUID uuid;
    private String dataInclusaoTce;
    private Integer codigo;
    private String digitoVerificador;
    private Integer tipoPessoaId;
}
