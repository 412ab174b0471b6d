/*
 * Maps the TIPOPROCESSOEXTERNO table: an external process type owned by one client, with a
 * per-client code, a required flow type, display texts, an active flag, and creation, update and
 * exclusion audit fields. TipoProcessoExternoDAO stores these rows, picks insert or update from
 * the id, and finds them by client or by flow type.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo.tipo.externo;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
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

/**
 * The Lombok toString lists every field, so printing an instance also prints its tipoFluxo entity.
 * Equality uses only the id.
 */
@Entity
@Table(name = "TIPOPROCESSOEXTERNO")
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class TipoProcessoExternoModel implements EntidadeComLogEExclusaoLogica {

    /**
     * Hibernate assigns a random UUID on insert and keeps it as text through uuid-char.
     */
    @Id
    @Column(name = "IDTIPOPROCESSOEXTERNO")
    @GenericGenerator(name = "TipoProcessoExternoUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "TipoProcessoExternoUUIDGenerator")
    @Type(type = "uuid-char")
    @Getter
    @Setter
    @EqualsAndHashCode.Include
    private UUID idTipoProcessoExterno;

    @Getter
    @Setter
    @NotNull
    private Integer codigo;

    @NotNull
    @Type(type = "uuid-char")
    @Getter
    @Setter
    private UUID idCliente;

    @ManyToOne
    @JoinColumn(name = "IDTIPOFLUXOPROCESSO")
    @NotNull
    @Getter
    @Setter
    private TipoFluxoProcessoModel tipoFluxo;

    /**
     * Unlike descricao and icone, nome may be null.
     */
    @Getter
    @Setter
    @Length(max = 250)
    private String nome;

    @Getter
    @Setter
    @NotNull
    @Length(max = 250)
    private String descricao;

    @Getter
    @Setter
    @NotNull
    @Length(max = 250)
    private String icone;

    /**
     * The value is stored as the SimNao constant name, so renaming a constant would break rows
     * that are already stored.
     */
    @Enumerated(EnumType.STRING)
    @NotNull
    @Column(name = "ATIVO")
    @Getter
    @Setter
    private SimNao ativo;

    @NotNull
    @Type(type = "uuid-char")
    @Getter
    @Setter
    private UUID idUsuarioCriador;

    @NotNull
    @Getter
    @Setter
    private Timestamp dataCriacao;

    /**
     * The updater and exclusion fields may be null, unlike the required creator and creation time.
     */
    @Type(type = "uuid-char")
    @Getter
    @Setter
    private UUID idUsuarioAtualizador;

    @Getter
    @Setter
    private Timestamp dataAtualizacao;

    @Type(type = "uuid-char")
    @Getter
    @Setter
    private UUID idUsuarioExcluidor;

    @Getter
    @Setter
    private Timestamp dataExclusao;
}
