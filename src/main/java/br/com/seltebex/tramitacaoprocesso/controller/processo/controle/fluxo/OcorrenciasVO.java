/*
 * Maps process-flow transitions onto a Lombok @Data bean, which gets getters, setters,
 * equals/hashCode and a no-arg constructor. The first constructor describes an occurrence that
 * actually happened, linking its origin and destination stage sequences. The second describes a
 * stage not yet reached, as a pending link from the previous sequence number. The efetuado flag
 * tells the two kinds apart.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.controle.fluxo;

import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class OcorrenciasVO {

    private String from;
    private String to;
    private Boolean efetuado;
    private String sequencia;
    private String dataOcorrencia;
    private String descricao;
    private String situacao;
    private Integer beginConnectionPointIndex;
    private Integer endConnectionPointIndex;

    /**
     * Formats the occurrence date as day/month/year hour:minute. Origin stage, stage, code and
     * situation are each dereferenced, so none of them may be null.
     */
    public OcorrenciasVO(ProcessoOcorrenciaModel ocorrencia,
                         Integer beginConnectionPointIndex, Integer endConnectionPointIndex) {

        this.from = ocorrencia.getEtapaProcessoOrigem().getSequencia().toString();
        this.to = ocorrencia.getEtapaProcesso().getSequencia().toString();
        this.efetuado = true;
        this.sequencia = ocorrencia.getCodigo().toString();
        this.dataOcorrencia = TreatDate.getDate(ocorrencia.getDataOcorrencia(), "dd/MM/yyyy HH:mm");
        this.descricao = ocorrencia.getDescricao();
        this.situacao = ocorrencia.getSituacao().getDescricao();
        this.beginConnectionPointIndex = beginConnectionPointIndex;
        this.endConnectionPointIndex = endConnectionPointIndex;

    }

    public OcorrenciasVO(EtapaProcessoModel etapa) {
        // Assumes the previous stage is numbered one lower: sequence 4 yields from "3" and to "4".
        // Date, description and situation stay null.
        Integer resultado = etapa.getSequencia() - 1;
        this.from = resultado.toString();
        this.to = etapa.getSequencia().toString();
        this.efetuado = false;
        this.sequencia = "";
        this.beginConnectionPointIndex = 0;
        this.endConnectionPointIndex = 0;
    }

}
