/*
 * Maps one row of PROCESSOOCORRENCIA, an event in a process's history, to its process, the flow
 * step it sits in and the one it came from, its author, receiving record and routing location,
 * plus creation, update and logical-deletion audit fields. The id is a UUID generated by Hibernate
 * and stored as text. Equality and hash code use only that id, so two new instances compare equal
 * until it is generated. The location is mapped twice over one column so that a reference to a
 * vanished location can still be detected.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.tramitacaoprocesso.model.integracao.RegistroRecepcaoModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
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

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;
import org.hibernate.annotations.Type;

@Entity
@DynamicUpdate
@lombok.Getter
@lombok.Setter
@lombok.EqualsAndHashCode(of = {"idProcessoOcorrencia"})
@Table(name = "PROCESSOOCORRENCIA")
public class ProcessoOcorrenciaModel implements EntidadeComLogEExclusaoLogica {

    @Id
    @Column(name = "IDPROCESSOOCORRENCIA")
    @GenericGenerator(name = "ProcessoOcorrenciaUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "ProcessoOcorrenciaUUIDGenerator")
    @Type(type = "uuid-char")
    private UUID idProcessoOcorrencia;

    @NotNull
    @ManyToOne
    @JoinColumn(name = "IDPROCESSO")
    private ProcessoModel processo;

    // The DAO in this document treats codigo as a position within the process: the highest value
    // is the latest occurrence, and codigo - 1 is the one before it.
    @NotNull
    private Integer codigo;

    @NotNull
    private Timestamp dataOcorrencia;

    @NotNull
    @ManyToOne
    @JoinColumn(name = "IDETAPAPROCESSO")
    private EtapaProcessoModel etapaProcesso;

    // Stored as the enum constant's name, so renaming a constant leaves existing rows that hold
    // the old name unmatched.
    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "SITUACAO")
    private SituacaoProcesso situacao;

    @Enumerated(EnumType.STRING)
    @Column(name = "NIVELURGENCIA")
    private NivelUrgencia nivelUrgencia;

    @ManyToOne
    @JoinColumn(name = "IDPESSOA")
    private PessoaModel autor;

    @NotNull
    private String descricao;

    private String documento;

    // NumericBooleanType stores true as 1 and false as 0, as in the other Boolean flags below.
    @NotNull
    @Column(name = "SIGILO")
    @Type(type = "org.hibernate.type.NumericBooleanType")
    private Boolean sigilo;

    @NotNull
    @Column(name = "OCORRENCIAINTERNA")
    @Type(type = "org.hibernate.type.NumericBooleanType")
    private Boolean ocorrenciaInterna;

    @Column(name = "TRAMITACAOLOTE")
    @Type(type = "org.hibernate.type.NumericBooleanType")
    private Boolean tramitacaoLote;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idUsuarioCriador;

    @NotNull
    private Timestamp dataCriacao;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idUsuarioAtualizador;

    @NotNull
    private Timestamp dataAtualizacao;

    @Type(type = "uuid-char")
    private UUID idUsuarioExcluidor;

    private Timestamp dataExclusao;

    @ManyToOne
    @JoinColumn(name = "IDREGISTRORECEPCAO")
    private RegistroRecepcaoModel registroRecepcao;

    @NotNull
    @ManyToOne
    @JoinColumn(name = "IDETAPAPROCESSOORIGEM")
    private EtapaProcessoModel etapaProcessoOrigem;

    // With NotFoundAction.IGNORE, an IDLOCALTRAMITACAO that points to no row loads as null instead
    // of raising an error.
    @ManyToOne
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name = "IDLOCALTRAMITACAO")
    private LocalTramitacaoModel localTramitacao;

    // Read-only copy of the same column, written only through localTramitacao; it keeps the raw id
    // even when that row is missing.
    @Column(name = "IDLOCALTRAMITACAO", insertable = false, updatable = false)
    @Type(type = "uuid-char")
    private UUID idLocalTramitacao;

    @Column(name = "DATAACEITEELETRONICO")
    private Timestamp dataAceiteEletronico;

    @NotNull
    @Column(name = "OCORRENCIAEXTRA")
    @Type(type = "org.hibernate.type.NumericBooleanType")
    private Boolean ocorrenciaExtra;

    @NotNull
    @Column(name = "VIGENTE")
    @Type(type = "org.hibernate.type.NumericBooleanType")
    private Boolean vigente;

    @Column(name = "EXIBIRMOTIVO")
    @Type(type = "org.hibernate.type.NumericBooleanType")
    private Boolean exibirMotivo;

    @Column
    @Type(type = "uuid-char")
    private UUID idProcessoAnexo;

    // The foreign key is on the attachment rows, and with orphanRemoval false, removing an
    // attachment from this list does not delete it.
    @OneToMany(orphanRemoval = false)
    @JoinColumn(name = "IDPROCESSOOCORRENCIA")
    private List<ProcessoAnexoModel> anexos;

    // The local was referenced but no longer exists (ignored by @NotFound)
    public boolean localExcluido() {
        return this.localTramitacao == null && this.idLocalTramitacao != null;
    }

    @Override
    public String toString() {
        // Prints no field values, so calling it loads no association.
        return "ProcessoOcorrenciaModel{}";
    }
}
