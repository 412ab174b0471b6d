/*
 * JPA entity for the SCP55_LICITACAOANEXO table: one attachment of a licitacao, as file bytes or a
 * link, with ordering, a publish flag and audit fields. The four key columns are mapped twice, as
 * plain writable integers and as a read-only association.
 */
package br.com.seltebex.tramitacaoprocesso.model.licitacao;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;

import lombok.Data;

import org.hibernate.annotations.Type;

@Data
@Entity
@Table(name = "SCP55_LICITACAOANEXO")
public class Scp55LicitacaoAnexoModel {

    @Id
    private Integer idLicitacaoAnexo;

    @ManyToOne
    @JoinColumns({
            // Insertable and updatable are false, so setting licitacao alone writes no key; the
            // integer fields below carry these columns.
            @JoinColumn(name = "CODLICITACAO", referencedColumnName = "CODLICITACAO", insertable = false, updatable = false),
            @JoinColumn(name = "EXERCICIO", referencedColumnName = "EXERCICIO", insertable = false, updatable = false),
            @JoinColumn(name = "CODTIPOLICITACAO", referencedColumnName = "CODTIPOLICITACAO", insertable = false, updatable = false),
            @JoinColumn(name = "CODENTIDADE", referencedColumnName = "CODENTIDADE", insertable = false, updatable = false)
    })
    private LicitacaoModel licitacao;

    @NotNull
    private Integer codLicitacao;
    private Integer exercicio;
    private Integer codTipoLicitacao;
    private Integer codEntidade;

    private byte[] arquivo;

    private String nomeArquivo;
    private String nomeLink;

    /**
     * NumericBooleanType stores the flag as 1 or 0.
     */
    @Type(type = "org.hibernate.type.NumericBooleanType")
    private Boolean ehParaPublicar;

    private String link;
    private Integer ordem;

    /**
     * Bean Validation requires the audit fields, but nothing here fills them automatically.
     */
    @NotNull
    private Integer operadorCriador;
    @NotNull
    private Timestamp dataCriacao;

    @NotNull
    private Integer operadorAtualizador;
    @NotNull
    private Timestamp dataAtualizacao;
}
