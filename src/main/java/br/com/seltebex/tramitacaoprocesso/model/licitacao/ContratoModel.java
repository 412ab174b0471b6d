/*
 * JPA entity mapped to the CONTRATO table, holding a contract's identifying numbers, dates, legal
 * and payment text and funding amounts. Bean Validation annotations mark required fields and cap
 * text lengths, and Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package br.com.seltebex.tramitacaoprocesso.model.licitacao;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.Date;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "CONTRATO")
@Data
public class ContratoModel {
    /**
     * No generation strategy is declared, so idContrato must be assigned before persisting.
     */
    @Id
    @NotNull
    private Integer idContrato;

    @NotNull
    private Integer codEntidade;

    @NotNull
    private Integer sequencia;

    @NotNull
    private Integer exercicio;

    @NotNull
    private Integer numero;

    /**
     * This field is separate from the idContrato key and has no constraint, so it may be null.
     */
    private Integer id;

    private Date dataPublicacao;

    private Date dataEntrega;

    @Length(max = 128)
    private String fundamentoLegal;

    @Length(max = 15)
    private String pais;

    private Integer codLicitacao;

    private Integer exercicioLicitacao;

    @NotNull
    private Date inicioVigencia;

    @NotNull
    private Date fimVigencia;

    @NotEmpty
    @Length(max = 1)
    private String previsaoSubContratacao;

    private Integer regimeExecucao;

    @NotEmpty
    @Length(max = 1)
    private String fornecimento;

    /**
     * One or two characters are accepted.
     */
    @NotEmpty
    @Length(max = 2)
    private String garantia;

    @NotNull
    private Double valorContrato;

    @NotEmpty
    @Length(max = 128)
    private String descricaoFormaPagamento;

    /**
     * Each funding amount must be non-null, but zero passes validation.
     */
    @NotNull
    private Double recursosProprios;

    @NotNull
    private Double recursosEstaduais;

    @NotNull
    private Double recursosFederais;

    @NotNull
    private Double recursosOperacaoCredito;

    @NotNull
    private Date dataAssinatura;

    private Date dataIndice;

    private Integer periodicidadeReajuste;

    private Integer mesReajuste;

    private String rescisoria;

    private String inadimplemento;

    private String sumula;

    private Double limiteAdmissivel;

    private Integer codEntidadeLicitacao;

    private Date dataInicioExecucao;

    private Date dataFimExecucao;

}
