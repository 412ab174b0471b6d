/*
 * JPA entity for a process flow type group, stored in table GRUPOTIPOFLUXOPROCESSO and read and
 * written by GrupoTipoFluxoProcessoDAO. It holds the owning client, a per-client numeric code, a
 * name, a show flag, optional file name and MIME fields, and audit columns for creation, update
 * and exclusion. Equality and hash code use only the id.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.grupo;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.transaction.Transactional;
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
@Transactional
@Table(name = "GRUPOTIPOFLUXOPROCESSO")
@Getter
@Setter
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class GrupoTipoFluxoProcessoModel implements EntidadeComLogEExclusaoLogica {

    /**
     * The UUID is generated on insert and stored as text (uuid-char). Because it is the only field
     * in equals, two unsaved instances with null ids compare equal.
     */
    @Id
    @Column(name = "IDGRUPOTIPOFLUXOPROCESSO")
    @GenericGenerator(name = "GrupoTipoFluxoProcessoUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "GrupoTipoFluxoProcessoUUIDGenerator")
    @Type(type = "uuid-char")
    @EqualsAndHashCode.Include
    private UUID idGrupoTipoFluxoProcesso;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idCliente;

    @NotNull
    private Integer codigo;

    @NotNull(message = "Nome é obrigatório.")
    @Length(max = 255)
    private String nome;

    /**
     * Stored in column MOSTRAR as the enum constant's name. The DAO's active listing keeps only
     * rows with S.
     */
    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "MOSTRAR")
    private SimNao mostrarGrupo;

    @Length(max = 100)
    private String nomeArqLocal;

    @Length(max = 100)
    private String mime;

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

    /**
     * Unlike the creator and updater fields, the excluder and exclusion date may be null, which is
     * how a record without exclusion data is saved.
     */
    @Type(type = "uuid-char")
    private UUID idUsuarioExcluidor;

    private Timestamp dataExclusao;

}
