/*
 * JPA entity for one requerente of a process, mapped to PROCESSOREQUERENTE and linked many-to-one
 * to ProcessoModel and, optionally, to CidadeIbgeModel. Lombok generates getters, setters and
 * toString, and equality uses only the id. Besides identity, contact and address data, it holds a
 * principal flag, a sigilo flag, requested hours and audit columns for creation, update and
 * exclusion.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.tramitacaoprocesso.model.comum.EstadoBrasil;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.cidadeibge.CidadeIbgeModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.TipoPessoa;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "PROCESSOREQUERENTE")
@Getter
@Setter
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ProcessoRequerenteModel implements EntidadeComLogEExclusaoLogica
{
    /**
     * Hibernate's UUIDGenerator fills the id on insert, and uuid-char stores it as text. It is the
     * only field in equals and hashCode, so two unsaved instances, both with a null id, compare
     * equal and share a hash code.
     */
    @Id
    @Column(name = "IDPROCESSOREQUERENTE")
    @GenericGenerator(name = "ProcessoRequerenteUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "ProcessoRequerenteUUIDGenerator")
    @Type(type = "uuid-char")
    @EqualsAndHashCode.Include
    private UUID idProcessoRequerente;

    /**
     * Required, and the DAO queries filter on processo.idProcesso through this join.
     */
    @NotNull
    @ManyToOne
    @JoinColumn(name = "IDPROCESSO")
    private ProcessoModel processo;

    /**
     * Stored as the enum constant name; the DAO queries compare this column with the literals 'S'
     * and 'N'.
     */
    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "PRINCIPAL")
    private SimNao principal;

    /**
     * Required; NumericBooleanType stores true and false as 1 and 0 in a numeric column.
     */
    @NotNull
    @Column(name = "SIGILO")
    @Type(type = "org.hibernate.type.NumericBooleanType")
    private Boolean sigilo;

    @Enumerated(EnumType.STRING)
    @Column(name = "TIPOPESSOA")
    private TipoPessoa tipoPessoa;

    @Length(max = 14)
    private String cpfCnpj;

    @Length(max = 250)
    private String nome;

    @Length(max = 250)
    private String nomeFantasia;

    @Length(max = 8)
    private String cep;

    @Length(max = 250)
    private String endereco;

    @Length(max = 50)
    private String numero;

    @Length(max = 250)
    private String complemento;

    @Length(max = 250)
    private String bairro;

    @Enumerated(EnumType.STRING)
    @Column(name = "UF")
    private EstadoBrasil uf;

    @ManyToOne
    @JoinColumn(name = "CIDADE")
    private CidadeIbgeModel cidade;

    @Length(max = 50)
    private String rg;

    private Timestamp dataNascimento;

    @Length(max = 11)
    private String telefone;

    @Length(max = 11)
    private String celular;

    @Length(max = 250)
    private String email;

    @Length(max = 250)
    private String site;

    @Length(max = 50)
    private String inscricaoEstadual;

    @Length(max = 50)
    private String inscricaoMunicipal;

    /**
     * Kept as an Integer, so missing hours stay null rather than becoming 0.
     */
    private Integer horasSolicitadas;

    /**
     * The creation pair is required, while the updater and excluder pairs below may stay null.
     */
    @NotNull
    @Type(type = "uuid-char")
    private UUID idUsuarioCriador;

    @NotNull
    private Timestamp dataCriacao;

    @Type(type = "uuid-char")
    private UUID idUsuarioAtualizador;

    private Timestamp dataAtualizacao;

    @Type(type = "uuid-char")
    private UUID idUsuarioExcluidor;

    private Timestamp dataExclusao;
}
