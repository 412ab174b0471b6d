/*
 * JPA entity for table MESAVIRTUALPASTAPROCESSO that places one process (ProcessoModel) inside one
 * virtual-desk folder (MesaVirtualPastaModel). It carries audit columns for the creator, the last
 * updater and logical deletion. Both references and the creation and update stamps are @NotNull,
 * while the deletion pair stays nullable.
 */
package br.com.seltebex.tramitacaoprocesso.model.mesavirtual;

import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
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

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

/**
 * Lombok equality uses only the generated id. Two unsaved instances, both with null ids, therefore
 * compare equal, and an instance's hash code changes once Hibernate assigns the UUID.
 */
@Entity
@Table(name = "MESAVIRTUALPASTAPROCESSO")
@Data
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class MesaVirtualPastaProcessoModel implements EntidadeComLogEExclusaoLogica {

    /**
     * Hibernate's UUIDGenerator assigns the id on persist, and uuid-char stores it as text rather
     * than binary.
     */
    @Id
    @Column(name = "IDMESAVIRTUALPASTAPROCESSO")
    @GenericGenerator(name = "MesaVirtualPastaProcessoUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "MesaVirtualPastaProcessoUUIDGenerator")
    @Type(type = "uuid-char")
    @EqualsAndHashCode.Include
    private UUID idMesaVirtualPastaProcesso;

    @ManyToOne
    @JoinColumn(name = "IDMESAVIRTUALPASTA")
    @NotNull
    private MesaVirtualPastaModel mesaVirtualPasta;

    @ManyToOne
    @JoinColumn(name = "IDPROCESSO")
    @NotNull
    private ProcessoModel processo;

    @Type(type = "uuid-char")
    @NotNull
    private UUID idUsuarioCriador;

    @NotNull
    private Timestamp dataCriacao;

    @Type(type = "uuid-char")
    @NotNull
    private UUID idUsuarioAtualizador;

    @NotNull
    private Timestamp dataAtualizacao;

    @Type(type = "uuid-char")
    private UUID idUsuarioExcluidor;

    private Timestamp dataExclusao;
}
