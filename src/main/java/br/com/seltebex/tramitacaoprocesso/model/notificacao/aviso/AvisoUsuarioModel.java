/*
 * JPA entity for table AVISOUSUARIO linking one notice to one user of a client, with the user's
 * name stored alongside, a visto seen flag and the same audit fields as the notice.
 */
package br.com.seltebex.tramitacaoprocesso.model.notificacao.aviso;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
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

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "AVISOUSUARIO")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class AvisoUsuarioModel implements EntidadeComLogEExclusaoLogica {

    /**
     * As in AvisoModel, equality and hashing use only this id, which is null until insertion.
     */
    @Id
    @Column(name = "IDAVISOUSUARIO")
    @GenericGenerator(name = "AvisoUsuarioUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "AvisoUsuarioUUIDGenerator")
    @Type(type = "uuid-char")
    @EqualsAndHashCode.Include
    private UUID idAvisoUsuario;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idCliente;

    /**
     * Left out of toString because AvisoModel's generated toString prints its user list, and
     * printing the parent again from each child would recurse without end.
     */
    @NotNull
    @ManyToOne()
    @JoinColumn(name = "IDAVISO")
    @ToString.Exclude
    private AvisoModel avisoModel;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idUsuario;

    @NotNull
    private String nomeUsuario;

    /**
     * Stored by enum name and matched by the optional visto filter in AvisoDAO.
     */
    @NotNull()
    @Enumerated(EnumType.STRING)
    private SimNao visto;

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
