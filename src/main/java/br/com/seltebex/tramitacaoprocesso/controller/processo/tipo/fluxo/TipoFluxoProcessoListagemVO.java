/*
 * Listing row for a flow type, built from a TipoFluxoProcessoModel. The one-argument constructor
 * copies the id, code, process type name and interno flag. The two-argument constructor reuses it
 * and then sets editavel from the logged client.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo;

import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.grupo.GrupoTipoFluxoProcessoVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoModel;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Data
@NoArgsConstructor
public class TipoFluxoProcessoListagemVO {
    private UUID idTipoFluxoProcesso;
    private Integer codigo;
    private String tipoProcesso;
    private SimNao interno;
    /**
     * Initialized at declaration, so it is an empty list after every constructor, including the
     * Lombok no-args one; neither copying constructor fills it.
     */
    private List<GrupoTipoFluxoProcessoVO> gruposTiposFluxos = new ArrayList<>();
    private Boolean editavel;

    public TipoFluxoProcessoListagemVO(TipoFluxoProcessoModel tipo) {
        this.idTipoFluxoProcesso = tipo.getIdTipoFluxoProcesso();
        this.tipoProcesso = tipo.getTipoProcesso();
        this.interno = tipo.getInterno();
        this.codigo = tipo.getCodigo();
    }

    public TipoFluxoProcessoListagemVO(TipoFluxoProcessoModel tipo, UUID idClienteLogado) {
        this(tipo);
        // True only when the logged client's id equals the model's client id; a null model client
        // id gives false, while a null idClienteLogado throws NullPointerException.
        this.editavel = idClienteLogado.equals(tipo.getIdCliente());
    }
}
