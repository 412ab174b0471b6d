/*
 * Holds one row of a process listing, filled from a ProcessoModel and a requerente name supplied
 * by the caller. The last-occurrence date and the two SimNao flags are not set by the constructor
 * and stay null until set through the Lombok setters.
 */
package br.com.seltebex.tramitacaoprocesso.controller.gerenciamento.processo;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.sql.Timestamp;
import java.util.UUID;

@Data
@NoArgsConstructor
public class GerenciamentoProcessoListaProcessoVO {

    private UUID id;
    private Integer exercicio;
    private Integer numero;
    private String tipoProcesso;
    private String faseEtapa;
    private String requerente;

    private Timestamp dataAbertura;
    private Timestamp dataUltimaOcorrencia;
    private SimNao ocorrenciaExtraVigente;
    private SituacaoProcesso situacao;
    private SimNao aceiteEletronicoPendente;

    public GerenciamentoProcessoListaProcessoVO(final ProcessoModel processo, final String requerente) {
        this.id = processo.getIdProcesso();
        this.exercicio = processo.getExercicio();
        this.numero = processo.getCodigo();
        // The model's process type and stage are dereferenced, so both must be non-null.
        this.tipoProcesso = processo.getTipoProcesso().getTipoProcesso();
        this.requerente = requerente;

        this.dataAbertura = processo.getDataCriacao();
        this.situacao = processo.getSituacao();

        // The phase and the stage name are joined with a slash, so phase 2 and stage "Análise"
        // give "2/Análise".
        this.faseEtapa = processo.getEtapaProcesso().getFase() + "/" + processo.getEtapaProcesso().getNome();
    }

}
