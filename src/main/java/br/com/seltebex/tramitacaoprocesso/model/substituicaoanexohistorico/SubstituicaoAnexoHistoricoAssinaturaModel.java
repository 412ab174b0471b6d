/*
 * JPA entity for one signature record attached to an attachment substitution history row, stored
 * in SUBSTITUICAOANEXOHISTORICOASSINATURA. Many of these rows can point to the same history row
 * through the lazy anexoHistorico link. The DAO in this package saves them and lists them oldest
 * first by dataCriacao.
 */
package br.com.seltebex.tramitacaoprocesso.model.substituicaoanexohistorico;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Lob;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.sql.Timestamp;
import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "SUBSTITUICAOANEXOHISTORICOASSINATURA")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class SubstituicaoAnexoHistoricoAssinaturaModel {

    /**
     * The field name differs from its column IDPROCESSOANEXOHISTORICOASSINATURA. Only this UUID
     * takes part in equals and hashCode, so two unsaved instances, both with a null id, compare
     * equal.
     */
    @Id
    @Column(name = "IDPROCESSOANEXOHISTORICOASSINATURA")
    @GenericGenerator(name = "SubstituicaoAnexoHistoricoAssinaturaUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "SubstituicaoAnexoHistoricoAssinaturaUUIDGenerator")
    @Type(type = "uuid-char")
    @EqualsAndHashCode.Include
    private UUID idSubstituicaoAnexoHistoricoAssinatura;
    /**
     * Joins on the history table's primary key column, so a signature is found by its history's
     * idProcessoAnexoHistorico. Lazy fetch loads that row only when it is accessed.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "IDPROCESSOANEXOHISTORICO")
    private SubstituicaoAnexoHistoricoModel anexoHistorico;
    @Lob
    private byte[] anexoAssinado;
    private Integer codigo;
    @Length(max = 250)
    private String assinador;
    @Length(max = 250)
    private String emissor;
    private Timestamp inicioValidade;
    private Timestamp fimValidade;
    @Length(max = 250)
    private String hashAnexoAssinado;
    @Lob
    private byte[] assinatura;
    /**
     * Like the id, this UUID is stored as character text, not binary.
     */
    @Type(type = "uuid-char")
    private UUID idUsuarioCriador;
    private Timestamp dataCriacao;
    @Length(max = 100)
    private String nomeArqLocalHistoricoSubst;
    @Length(max = 100)
    private String mime;
}
