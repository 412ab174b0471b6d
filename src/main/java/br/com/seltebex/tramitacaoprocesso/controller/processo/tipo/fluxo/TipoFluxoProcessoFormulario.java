/*
 * Holds the data for one flow-type form: the flow type itself, an EsMensagens holder, the process
 * stages and the flow groups, with accessors generated by Lombok @Data.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo;

import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.grupo.GrupoTipoFluxoProcessoVO;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class TipoFluxoProcessoFormulario {
    private TipoFluxoProcessoVO tipoFluxoProcesso;
    private EsMensagens esMensagens;
    private List<EtapaProcessoVO> etapasProcesso;
    private List<GrupoTipoFluxoProcessoVO> gruposTipoFluxoProcesso;

    /**
     * Every field starts non-null, so a new form can be read or filled at once without null checks
     * on the flow type, the messages or either list.
     */
    public TipoFluxoProcessoFormulario() {
        tipoFluxoProcesso = new TipoFluxoProcessoVO();
        esMensagens = new EsMensagens();
        etapasProcesso = new ArrayList<>();
        gruposTipoFluxoProcesso = new ArrayList<>();
    }
}
