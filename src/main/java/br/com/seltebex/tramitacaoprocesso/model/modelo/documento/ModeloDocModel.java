/*
 * JPA entity for table MODELODOC holding one client's document template. It stores a per-client
 * code, a description, the template body and audit columns, plus an optional link to a reception
 * record.
 */
package br.com.seltebex.tramitacaoprocesso.model.modelo.documento;

import br.com.seltebex.tramitacaoprocesso.model.integracao.RegistroRecepcaoModel;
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
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "MODELODOC")
@Data
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ModeloDocModel implements EntidadeComLogEExclusaoLogica {

    @Id
    @Column(name = "IDMODELODOC")
    @GenericGenerator(name = "ModeloDocUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "ModeloDocUUIDGenerator")
    @Type(type = "uuid-char")
    @EqualsAndHashCode.Include
    private UUID idModeloDoc;

    /**
     * Scopes the template: ModeloDocDAO filters its description, listing and highest-code queries
     * by this client id.
     */
    @Type(type = "uuid-char")
    @NotNull
    private UUID idCliente;

    /**
     * Numbered per client. ModeloDocDAO.buscarUltimoCodigoPorIdCliente reads the current highest
     * value, and the duplicate-description check uses the code to skip the row being edited.
     */
    @NotNull
    private Integer codigo;

    @NotNull
    @Length(max = 255)
    private String descricao;

    @NotNull
    private String modelo;

    @Type(type = "uuid-char")
    @NotNull
    private UUID idUsuarioCriador;

    @NotNull
    private Timestamp dataCriacao;

    /**
     * The updater and deletion fields may be left null, unlike the creator pair.
     */
    @Type(type = "uuid-char")
    private UUID idUsuarioAtualizador;

    private Timestamp dataAtualizacao;

    @Type(type = "uuid-char")
    private UUID idUsuarioExcluidor;

    private Timestamp dataExclusao;

    @ManyToOne
    @JoinColumn(name = "IDREGISTRORECEPCAO")
    private RegistroRecepcaoModel registroRecepcao;

}
