/*
 * Carries the occurrence, requerente and client ids that definirPrazoTramitacaoRequerenteExterno
 * needs to build a deadline.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;

import java.util.UUID;

import lombok.Data;

@Data
public class OcorrenciaPrazoVO {

    private UUID idOcorrencia;
    private UUID idRequerente;
    private UUID idCliente;

    public OcorrenciaPrazoVO(UUID idCliente, ProcessoOcorrenciaModel ocorrencia, ProcessoRequerenteModel requerente) {
        this.idCliente = idCliente;
        this.idOcorrencia = ocorrencia.getIdProcessoOcorrencia();
        this.idRequerente = requerente.getIdProcessoRequerente();
    }

}
