/*
 * Maps the deadline by which an occurrence must be routed for one requerente, keyed by that pair.
 * @MapsId fills the key's two ids from the ocorrencia and requerente associations on save, so
 * callers set the associations, not the key.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;

import jakarta.persistence.Column;
import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.MapsId;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.time.LocalDate;

import org.hibernate.annotations.ColumnDefault;

@Entity
@Table(name = "PROCESSOOCORRENCIAPRAZO")
@lombok.Getter
@lombok.Setter
@lombok.ToString
@lombok.EqualsAndHashCode(onlyExplicitlyIncluded = true)
@lombok.NoArgsConstructor
public class ProcessoOcorrenciaPrazoModel {

    @EmbeddedId
    private ProcessoOcorrenciaPrazoId id;

    @NotNull
    @ManyToOne
    @MapsId("idProcessoOcorrencia")
    @JoinColumn(name = "IDPROCESSOOCORRENCIA")
    @lombok.EqualsAndHashCode.Include
    private ProcessoOcorrenciaModel ocorrencia;

    @NotNull
    @ManyToOne
    @MapsId("idProcessoRequerente")
    @JoinColumn(name = "IDPROCESSOREQUERENTE")
    @lombok.EqualsAndHashCode.Include
    private ProcessoRequerenteModel requerente;

    @NotNull
    @Column(name = "DATALIMITETRAMITACAO")
    private LocalDate dataLimiteTramitacao;

    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "TRAMITADOPORPRAZOVENCIDO")
    @ColumnDefault("N")
    private SimNao tramitadoPorPrazoVencido;

    public ProcessoOcorrenciaPrazoModel(ProcessoOcorrenciaModel ocorrencia, ProcessoRequerenteModel requerente, LocalDate dataLimiteTramitacao) {
        // An empty key gives @MapsId an object to fill. While its occurrence id is null, the DAO's
        // gravar inserts instead of updating.
        this.id = new ProcessoOcorrenciaPrazoId();
        this.ocorrencia = ocorrencia;
        this.requerente = requerente;
        this.dataLimiteTramitacao = dataLimiteTramitacao;
        this.tramitadoPorPrazoVencido = SimNao.N;
    }

}
