/*
 * Holds search filters for processes: flow type, a creation-date range and a stage; unset filters
 * stay null.
 */
package br.com.seltebex.tramitacaoprocesso.controller.gerenciamento.processo;

import lombok.Data;

import java.util.Date;
import java.util.UUID;

@Data
public class GerenciamentoProcessoPesquisaRequest {

    private UUID idTipoFluxoProcesso;
    private Date dataCriacaoInicio;
    private Date dataCriacaoFinal;
    private UUID idEtapaProcesso;
}
