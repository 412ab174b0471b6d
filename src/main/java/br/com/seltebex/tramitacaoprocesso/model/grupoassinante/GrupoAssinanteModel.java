/*
 * Persistent signer group of a client, mapped to GRUPOASSINANTE, holding its code, name, member
 * list and audit columns. Members and signature documents point back to it through their
 * grupoAssinante field, which owns both relations.
 */
package br.com.seltebex.tramitacaoprocesso.model.grupoassinante;

import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModel;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

@Getter
@Setter
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "GRUPOASSINANTE")
public class GrupoAssinanteModel implements EntidadeComLogEExclusaoLogica {
    /**
     * Equality and hash use only this id, so two unsaved groups, both with a null id, compare
     * equal until insertion assigns one.
     */
    @Id
    @Column(name = "IDGRUPOASSINANTE")
    @GenericGenerator(name = "GrupoAssinanteUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "GrupoAssinanteUUIDGenerator")
    @Type(type = "uuid-char")
    @EqualsAndHashCode.Include
    private UUID idGrupoAssinante;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idCliente;

    private Integer codigo;

    @Length(max = 250)
    private String nome;

    @OneToMany(mappedBy = "grupoAssinante")
    private List<DocumentoAssinaturaModel> documentosAssinatura;

    /**
     * Members in this list are persisted when the group is persisted, and a member removed from
     * the list is deleted as an orphan rather than just unlinked.
     */
    @OneToMany(orphanRemoval = true, cascade = CascadeType.PERSIST, mappedBy = "grupoAssinante")
    private List<GrupoAssinantePessoaModel> assinantes;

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
}
