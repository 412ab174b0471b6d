/*
 * Maps the TIPOARQUIVO table: a file type owned by one client, with a per-client code, a name, an
 * optional accepted format, creation, update and exclusion audit fields, and an optional link to a
 * RegistroRecepcaoModel. TipoArquivoDAO reads and writes these rows, and treats a null
 * idTipoArquivo as a new row.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo.tipo.arquivo;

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

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "TIPOARQUIVO")
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class TipoArquivoModel implements EntidadeComLogEExclusaoLogica {

    /**
     * Hibernate fills this id with a random UUID on insert and stores it as text through
     * uuid-char. Equality and hash use only this field.
     */
    @Id
    @Column(name = "IDTIPOARQUIVO")
    @GenericGenerator(name = "TipoArquivoUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
    @GeneratedValue(generator = "TipoArquivoUUIDGenerator")
    @Type(type = "uuid-char")
    @Getter
    @Setter
    @EqualsAndHashCode.Include
    private UUID idTipoArquivo;

    @NotNull
    @Type(type = "uuid-char")
    @Getter
    @Setter
    private UUID idCliente;

    @NotNull
    @Getter
    @Setter
    private Integer codigo;

    @NotNull
    @Getter
    @Setter
    @Length(max = 255)
    private String tipoArquivo;

    /**
     * This link is not marked NotNull, so a type may have no accepted format.
     */
    @ManyToOne
    @JoinColumn(name = "IDFORMATOARQUIVO")
    @Getter
    @Setter
    private FormatoArquivoModel formatoAceito;

    @NotNull
    @Type(type = "uuid-char")
    @Getter
    @Setter
    private UUID idUsuarioCriador;

    @NotNull
    @Getter
    @Setter
    private Timestamp dataCriacao;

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

    @ManyToOne
    @JoinColumn(name = "IDREGISTRORECEPCAO")
    @Getter
    @Setter
    private RegistroRecepcaoModel registroRecepcao;

    /**
     * Prints no field values, so printing an instance never reads its many-to-one links.
     */
    @Override
    public String toString() {
        return "TipoArquivoModel{" + '}';
    }

}
