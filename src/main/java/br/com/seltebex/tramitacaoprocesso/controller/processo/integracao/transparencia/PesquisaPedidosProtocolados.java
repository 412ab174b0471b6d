/*
 * Holds search filters for protocolled requests, with Lombok generating accessors: process flow
 * type, status flags, a creation date range and a gender code.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.integracao.transparencia;

import java.util.Date;
import java.util.UUID;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
@Getter
@Setter
public class PesquisaPedidosProtocolados {
    private UUID idTipoFluxoProcesso;
    private boolean somenteConcluidos;
    private boolean somenteIndeferidos;
    private boolean mostrarResumo;
    private Date dataCriacaoInicio;
    private Date dataCriacaoFinal;
    /**
     * Boxed Integer, so it can be null, unlike the boolean flags, which default to false.
     */
    private Integer genero;
}
