/*
 * JPA entity recording one replacement of a process attachment: which attachment, file names and
 * mime, the reason, phase, user and time, and whether external access may see it. The row is keyed
 * by a generated UUID stored as text. That key's column, IDPROCESSOANEXOHISTORICO, is also the
 * join column signature rows use to point back here.
 */
package br.com.seltebex.tramitacaoprocesso.model.substituicaoanexohistorico;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "SUBSTITUICAOANEXOHISTORICO")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class SubstituicaoAnexoHistoricoModel {

    /**
     * Equality and hash depend only on this id, so unsaved instances with a null id all compare
     * equal.
     */
    @Id
    @Column(name = "IDPROCESSOANEXOHISTORICO")
    @GenericGenerator(name = "SubstituicaoAnexoHistoricoUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "SubstituicaoAnexoHistoricoUUIDGenerator")
    @Type(type = "uuid-char")
    @EqualsAndHashCode.Include
    private UUID idProcessoAnexoHistorico;

    /**
     * These three ids are plain UUID columns, not associations. The DAO matches them by value to
     * find the history of one attachment.
     */
    @NotNull
    @Type(type = "uuid-char")
    private UUID idCliente;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idProcesso;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idProcessoAnexo;

    @NotNull
    @Length(max = 255)
    private String nomeVerdadeiroArquivo;

    @NotNull
    @Length(max = 255)
    private String nomeArquivo;

    @NotNull
    @Length(max = 255)
    private String mime;

    @NotNull
    private Integer ocorrencia;

    @NotNull
    @Length(max = 255)
    private String descricao;

    @NotNull
    @Length(max = 255)
    private String motivo;

    @NotNull
    @Length(max = 255)
    private String faseEtapa;

    @NotNull
    private Integer numeroAnexo;

    @NotNull
    @Type(type = "uuid-char")
    private UUID usuarioSubstituicao;

    @NotNull
    @Length(max = 255)
    private String nomeUsuarioSubst;

    /**
     * buscarHistoricoAnexo sorts by this timestamp, newest first.
     */
    @NotNull
    private Timestamp dataSubstituicao;

    /**
     * Required, but unlike the other strings it has no length limit.
     */
    @NotNull
    private String tipoFluxoProcesso;

    @Length(max = 255)
    private String assinador;

    /**
     * The external-access query keeps only rows where this is true, so leaving it null hides the
     * row just as false does.
     */
    private Boolean visualizaWeb;
}
