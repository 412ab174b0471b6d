/*
 * JPA entity for SCP55_LOCALEXERCICIO, keyed by idLocalExercicio. Each row ties an exercicio to a
 * LOCAL row through its composite key and to a Scp55UnidadeModel through idUnidade. It also
 * carries creator, updater and sync audit fields.
 */
package br.com.seltebex.tramitacaoprocesso.model.local;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;
import lombok.Data;

import java.sql.Timestamp;

@Data
@Entity
@Table(name = "SCP55_LOCALEXERCICIO")
public class Scp55LocalExercicioModel {
    @Id
    @NotNull
    private Integer idLocalExercicio;
    @NotNull
    private Integer exercicio;
    @NotNull
    @ManyToOne
    @JoinColumns({
            // With insertable and updatable false, JPA only reads CODENTIDADE and CODLOCAL through
            // this association and never writes them from it.
            @JoinColumn(name = "CODENTIDADE", referencedColumnName = "CODENTIDADE", insertable = false, updatable = false),
            @JoinColumn(name = "CODLOCAL", referencedColumnName = "CODLOCAL", insertable = false, updatable = false)
    })
    private LocalSCPModel local;
    @NotNull
    @ManyToOne
    @JoinColumn(name = "idUnidade")
    private Scp55UnidadeModel unidade;
    @NotNull
    private Integer operadorCriador;
    @NotNull
    private Timestamp dataCriacao;
    @NotNull
    private Integer operadorAtualizador;
    @NotNull
    private Timestamp dataAtualizacao;
    private Timestamp dataSinc;
}
