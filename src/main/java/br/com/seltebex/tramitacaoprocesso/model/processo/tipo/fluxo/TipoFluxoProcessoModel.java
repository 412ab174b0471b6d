/*
 * JPA entity for the TIPOFLUXOPROCESSO table: one process flow type for a client, with its
 * instructions, behaviour flags and secrecy settings. Many yes/no options are stored as SimNao
 * constant names, and UUIDs are stored as character columns. Optional many-to-one links point to a
 * reception record, a file type and a form model. The steps list is loaded eagerly through a
 * foreign key on the step table. Creator, updater and excluder user ids plus timestamps make up
 * the audit fields declared alongside the interface it implements.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.formulario.ModeloFormularioModel;
import br.com.seltebex.tramitacaoprocesso.model.integracao.RegistroRecepcaoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.arquivo.TipoArquivoModel;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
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
 * Equality and hash code use only idTipoFluxoProcesso, so instances that are not yet persisted,
 * whose ids are all null, compare equal; keep them out of hash-based collections until the id is
 * generated.
 */
@Getter
@Setter
@EqualsAndHashCode(of = { "idTipoFluxoProcesso" })
@Entity
@Table(name = "TIPOFLUXOPROCESSO")
public class TipoFluxoProcessoModel implements EntidadeComLogEExclusaoLogica {

    // Hibernate's UUIDGenerator fills the id on persist, and uuid-char writes it as text rather
    // than binary.
    @Id
    @Column(name = "IDTIPOFLUXOPROCESSO")
    @GenericGenerator(name = "TipoFluxoProcessoUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "TipoFluxoProcessoUUIDGenerator")
    @Type(type = "uuid-char")
    private UUID idTipoFluxoProcesso;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idCliente;

    @NotNull
    private Integer codigo;

    // EnumType.STRING stores the constant's name, so renaming a SimNao or other enum constant
    // leaves existing rows unreadable; this holds for every enum field here.
    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "ATIVO")
    private SimNao ativo;

    @NotNull
    @Length(max = 255)
    private String tipoProcesso;

    @NotNull
    private String instrucao;

    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "OBRIGALEITURAINSTRUCAO")
    private SimNao obrigaLeituraInstrucao;

    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "INTERNO")
    private SimNao interno;

    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "TIPOCARACTERISTICA")
    private TipoCaracteristica tipoCaracteristica;

    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "LIBERACAOAUTOMATICAEXTERNO")
    private SimNao liberacaoAutomaticaExterno;

    // Nullable, unlike most scalar fields, so callers must handle a flow type with no hour limit
    // set.
    private Integer horasMaxima;

    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "CONTROLARORDEMETAPAS")
    private SimNao controlarOrdemEtapas;

    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "CONFIRMARATIVACAOVERSAO")
    private SimNao confirmarAtivacaoVersao;

    // Required but never incremented by this entity; whoever saves a new version must set it.
    @NotNull
    private Integer versao;

    // The reception record, file type and form model links are all optional, and none declares a
    // cascade.
    @ManyToOne
    @JoinColumn(name = "IDREGISTRORECEPCAO")
    private RegistroRecepcaoModel registroRecepcao;

    @ManyToOne
    @JoinColumn(name = "IDTIPOARQUIVO")
    private TipoArquivoModel tipoArquivo;

    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "PERMITEOCORRENCIAEXTRA")
    private SimNao permiteOcorrenciaExtra;

    /* Sem cascade e sem remocao de orfaos: as etapas nao sao excluidas pelo JPA */
    @JoinColumn(name = "IDTIPOFLUXOPROCESSO")
    @OneToMany(orphanRemoval = false, fetch = FetchType.EAGER)
    private List<EtapaProcessoModel> etapas;

    @ManyToOne
    @JoinColumn(name = "IDMODELOFORMULARIO")
    private ModeloFormularioModel modeloFormulario;

    // NumericBooleanType stores true as 1 and false as 0, a different encoding from the SimNao
    // text flags around it.
    @NotNull
    @Column(name = "INTEGRACAOTRANSPARENCIA")
    @Type(type = "org.hibernate.type.NumericBooleanType")
    private Boolean integracaoTransparencia;

    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "SIGILOSO")
    private SimNao sigiloso;

    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "PAGINACAOSEQUENCIAL")
    private SimNao paginacaoSequencial;

    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "OBRIGAPAGINACAO")
    private SimNao obrigaPaginacao;

    // Both secrecy audience fields are nullable, even though sigiloso itself is required.
    @Enumerated(EnumType.STRING)
    @Column(name = "QUEMRECEBEPROCESSOSIGILOSO")
    private QuemRecebeProcessoSigiloso quemRecebeProcessoSigiloso;

    @Enumerated(EnumType.STRING)
    @Column(name = "QUEMVISUALIZAPROCESSOSIGILOSO")
    private QuemVisualizaProcessoSigiloso quemVisualizaProcessoSigiloso;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idUsuarioCriador;

    @NotNull
    private Timestamp dataCriacao;

    // The update and exclusion pairs stay null until set; only creator and creation time are
    // required.
    @Type(type = "uuid-char")
    private UUID idUsuarioAtualizador;

    private Timestamp dataAtualizacao;

    @Type(type = "uuid-char")
    private UUID idUsuarioExcluidor;

    private Timestamp dataExclusao;

    // Returns a fixed string and reads no field, so logging never walks the eagerly loaded steps
    // or linked entities.
    @Override
    public String toString() {
        return "TipoFluxoProcessoModel{}";
    }
}
