/*
 * JPA entity mapped to TIPOFLUXOGRUPO, where each row links one flow type code to one flow type
 * group for a client. The DAO reads, writes and joins through it in both directions.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.grupo;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.transaction.Transactional;
import jakarta.validation.constraints.NotNull;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

/**
 * Tabela que relaciona os códigos de tipo de processo com os IDs.
 */
@Entity
@Transactional
@Table(name = "TIPOFLUXOGRUPO")
@Getter
@Setter
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class TipoFluxoGrupoModel {

    /**
     * Filled by Hibernate's UUIDGenerator on insert and stored as text. It is the only field in
     * equals and hashCode, so two unsaved instances with null ids compare equal.
     */
    @Id
    @Column(name = "IDTIPOFLUXOGRUPO")
    @GenericGenerator(name = "TipoFluxoGrupoUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "TipoFluxoGrupoUUIDGenerator")
    @Type(type = "uuid-char")
    @EqualsAndHashCode.Include
    private UUID idTipoFluxoGrupo;

    @NotNull
    @Type(type = "uuid-char")
    private UUID idCliente;

    @NotNull
    @Type(type = "uuid-char")
    @Column(name = "IDGRUPOTIPOFLUXOPROCESSO")
    private UUID idGrupoTipoFluxoProcesso;

    @Column(name = "CODIGOTIPOFLUXOPROCESSO")
    private Integer codigoTipoFluxoProcesso;

}
