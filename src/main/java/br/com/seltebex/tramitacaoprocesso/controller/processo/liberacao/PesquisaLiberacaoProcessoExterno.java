/*
 * Search criteria for processes: a client id, a creation-date range and a list of process
 * statuses, with Lombok-generated accessors; fields left unset stay null.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.liberacao;

import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import lombok.Data;

import java.util.Date;
import java.util.List;
import java.util.UUID;

@Data
public class PesquisaLiberacaoProcessoExterno {
    private UUID idCliente;
    private Date dataCriacaoInicio;
    private Date dataCriacaoFinal;
    private List<SituacaoProcesso> situacoes;
}
