/*
 * Links one person to one signer group, mapped to GRUPOASSINANTEPESSOA with its own UUID key and
 * the same creation, update and exclusion audit columns as the group. This side owns the relation
 * through the IDGRUPOASSINANTE column, so setting grupoAssinante here, not only adding to the
 * group's list, is what writes the link.
 */
package br.com.seltebex.tramitacaoprocesso.model.grupoassinante;

import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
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

@Getter
@Setter
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "GRUPOASSINANTEPESSOA")
public class GrupoAssinantePessoaModel implements EntidadeComLogEExclusaoLogica {
    /**
     * Stored as a character UUID; equality and hash rest on this id alone, so members compare by
     * the identity of the saved row.
     */
    @Id
    @Column(name = "IDGRUPOASSINANTEPESSOA")
    @GenericGenerator(name = "GrupoAssinantePessoaUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "GrupoAssinantePessoaUUIDGenerator")
    @Type(type = "uuid-char")
    @EqualsAndHashCode.Include
    private UUID idGrupoAssinantePessoa;

    // Excluded from toString: the group lists its members, which would recurse back here
    @NotNull
    @ManyToOne
    @JoinColumn(name = "IDGRUPOASSINANTE")
    @ToString.Exclude
    private GrupoAssinanteModel grupoAssinante;

    /**
     * Joined on IDPESSOA and required by validation; unlike the group reference, it stays in
     * toString.
     */
    @NotNull
    @ManyToOne
    @JoinColumn(name = "IDPESSOA")
    private PessoaModel pessoa;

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
