/*
 * Adds two location-report filters to the generic paging template, typed with itself. callSuper =
 * true makes equality include the inherited paging fields.
 */
package br.com.seltebex.tramitacaoprocesso.dto.relatorio;

import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.ParamsPaginacaoTemplate;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ParamsPaginacaoLocalDTO extends ParamsPaginacaoTemplate<ParamsPaginacaoLocalDTO> {
    private Boolean somenteComLocalVinculado;
    private SimNao somenteLocaisAtivos;
}
