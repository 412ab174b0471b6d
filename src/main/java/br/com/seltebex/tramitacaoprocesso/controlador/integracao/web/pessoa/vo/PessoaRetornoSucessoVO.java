/*
 * Lombok @Data response bean with a success flag, a single record in dados and a list of the same
 * type in data.
 */
package br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.vo;

import java.util.List;

import lombok.Data;

@Data
public class PessoaRetornoSucessoVO {
    private Boolean sucesso;
    private PessoaRetornoDadosSucesso dados;
    private List<PessoaRetornoDadosSucesso> data;
    private String nome;
    /**
     * ativo is kept as text, unlike the Boolean sucesso.
     */
    private String ativo;
}
