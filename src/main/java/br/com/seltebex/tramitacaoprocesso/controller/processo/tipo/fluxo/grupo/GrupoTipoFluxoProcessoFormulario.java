/*
 * Mutable form bean that bundles a group's editable values, its icon, a list of flow types and a
 * message holder. Each field starts as an empty object or list, so getters return non-null until a
 * setter replaces them; Lombok's @Data generates the accessors.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.grupo;

import br.com.seltebex.tramitacaoprocesso.controller.comum.IconeVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoVO;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class GrupoTipoFluxoProcessoFormulario {

    private GrupoTipoFluxoProcessoVO        grupoTipoFluxoProcesso = new GrupoTipoFluxoProcessoVO();

    private IconeVO                         icone                  = new IconeVO();

    private List<TipoFluxoProcessoVO>       tiposFluxosProcesso    = new ArrayList<>();

    private EsMensagens                     esMensagens            = new EsMensagens();

}
