/*
 * Maps the PROCESSO table as a JPA entity whose Lombok getters and setters expose every column.
 * Those columns cover the process address and contact data, its flow type and current step, its
 * status flags, and who created, updated or deleted it and when. Related rows are loaded through
 * many-to-one links. The requerentes and ocorrencias lists are one-to-many collections keyed by
 * the IDPROCESSO column of their own tables. Other processes are referenced only by raw UUIDs in
 * idProcessoPrincipal and idProcessoReferencia, not as associations.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.tramitacaoprocesso.model.comum.EstadoBrasil;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.cidadeibge.CidadeIbgeModel;
import br.com.seltebex.tramitacaoprocesso.model.integracao.RegistroRecepcaoModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.externo.TipoProcessoExternoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoModel;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

/**
 * Equality and hashing use idProcesso alone, so a hash code taken before the generator assigns the
 * id no longer matches the one taken after persist.
 */
@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "PROCESSO")
public class ProcessoModel implements EntidadeComLogEExclusaoLogica {

    /**
     * The key is produced by Hibernate's UUIDGenerator on persist and stored as text through
     * uuid-char, the same mapping every UUID field in this class uses.
     */
    @Id
    @Column(name = "IDPROCESSO")
    @EqualsAndHashCode.Include
    @GenericGenerator(name = "ProcessoUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "ProcessoUUIDGenerator")
    @Type(type = "uuid-char")
    private UUID idProcesso;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idCliente;

    private Integer codigo;

    @NotNull
    @ManyToOne
    @JoinColumn(name = "IDTIPOFLUXOPROCESSO")
    private TipoFluxoProcessoModel tipoProcesso;

    @NotNull
    @ManyToOne
    @JoinColumn(name = "IDETAPAPROCESSO")
    private EtapaProcessoModel etapaProcesso;

    /**
     * SimNao flags such as this one, indeferido and finalizado are stored by enum constant name,
     * so renaming a constant leaves existing rows unreadable.
     */
    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "LIACEITO")
    private SimNao liAceito;

    @ManyToOne
    @JoinColumn(name = "IDLOCALTRAMITACAO")
    private LocalTramitacaoModel localRequisicao;

    /**
     * NumericBooleanType stores the value in a numeric column, 1 for true and 0 for false, and
     * every Boolean field in this class uses it.
     */
    @NotNull
    @Column(name = "MESMOENDERECOPROCESSO")
    @Type(type = "org.hibernate.type.NumericBooleanType")
    private Boolean mesmoEnderecoProcesso;

    /**
     * Length limits are enforced by Bean Validation. cepProcesso accepts at most 8 characters, so
     * a 9-character value with a separator fails, and both phone fields stop at 11.
     */
    @Length(max = 8)
    private String cepProcesso;

    @Length(max = 250)
    private String enderecoProcesso;

    @Length(max = 50)
    private String numeroProcesso;

    @Length(max = 250)
    private String complementoProcesso;

    @Length(max = 250)
    private String bairroProcesso;

    @Enumerated(EnumType.STRING)
    @Column(name = "UFPROCESSO")
    private EstadoBrasil ufProcesso;

    @ManyToOne
    @JoinColumn(name = "CIDADEPROCESSO")
    private CidadeIbgeModel cidadeProcesso;

    @NotNull
    @Column(name = "MESMOREQUERENTEPROCESSO")
    @Type(type = "org.hibernate.type.NumericBooleanType")
    private Boolean mesmoRequerenteProcesso;

    @Length(max = 250)
    private String nomeProcesso;

    @Length(max = 11)
    private String telefoneProcesso;

    @Length(max = 11)
    private String celularProcesso;

    @Length(max = 250)
    private String emailProcesso;

    private String descricaoProcesso;

    private String justificativaUrgencia;

    @NotNull
    @Column(name = "ASSINARPROCESSO")
    @Type(type = "org.hibernate.type.NumericBooleanType")
    private Boolean assinarProcesso;

    private String documentoProcesso;

    /**
     * Audit data: the creator and creation time are required, while the updater and deleter ids
     * and their timestamps may be null.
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

    @ManyToOne
    @JoinColumn(name = "IDREGISTRORECEPCAO")
    private RegistroRecepcaoModel registroRecepcao;

    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "INDEFERIDO")
    private SimNao indeferido;

    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "FINALIZADO")
    private SimNao finalizado;

    @NotNull
    @Column(name = "EFETIVADO")
    @Type(type = "org.hibernate.type.NumericBooleanType")
    private Boolean efetivado;

    @Column(name = "ACEITEELETRONICO")
    @Type(type = "org.hibernate.type.NumericBooleanType")
    private Boolean aceiteEletronico;

    @NotNull
    private Integer exercicio;

    @Column(name = "SIGILOPARCIAL")
    @Type(type = "org.hibernate.type.NumericBooleanType")
    private Boolean sigiloParcial;

    @ManyToOne
    @JoinColumn(name = "IDTIPOPROCESSOEXTERNO")
    private TipoProcessoExternoModel tipoExterno;

    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "SITUACAO")
    private SituacaoProcesso situacao;

    @Enumerated(EnumType.STRING)
    @Column(name = "ORIGEM")
    private OrigemProcesso origem;

    /**
     * These are plain UUID columns, so no join or cascade follows them, and the referenced process
     * must be loaded separately.
     */
    @Column(name = "IDPROCESSOPRINCIPAL")
    @Type(type = "uuid-char")
    private UUID idProcessoPrincipal;

    @Column(name = "IDPROCESSOREFERENCIA")
    @Type(type = "uuid-char")
    private UUID idProcessoReferencia;

    private Timestamp dataPrevisaoEtapa;

    private Timestamp dataFinalizacao;

    private String codigoAutenticacao;

    /**
     * The IDPROCESSO foreign key lives in the child table, and because orphanRemoval is off,
     * removing an element from this list does not delete that child row.
     */
    @OneToMany(orphanRemoval = false)
    @JoinColumn(name = "IDPROCESSO")
    private List<ProcessoRequerenteModel> requerentes;

    @OneToMany(orphanRemoval = false)
    @JoinColumn(name = "IDPROCESSO")
    private List<ProcessoOcorrenciaModel> ocorrencias;

    @Column(name = "TRAMITAENTREENTIDADES")
    @Type(type = "org.hibernate.type.NumericBooleanType")
    private Boolean tramitaEntreEntidades;

    /**
     * Returns fixed text without reading any field, so logging an instance never touches the
     * associations or the child lists.
     */
    @Override
    public String toString() {
        return "ProcessoModel{}";
    }

}
