/*
 * Turns a drawer model into a flat view object, copying the drawer's own fields plus the id and
 * name of its processing location when one is set.
 */
package br.com.seltebex.tramitacaoprocesso.controller.mesavirtual;

import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualGavetaModel;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.TipoRegistro;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.UUID;

@Data
@NoArgsConstructor
public class MesaVirtualGavetaVO {

    private UUID idMesaVirtualGaveta;
    private String nome;
    private UUID idLocalTramitacao;
    private String nomeLocalTramitacao;
    private TipoRegistro tipoRegistro;
    private Integer quantidade;
    private String nomePastaInicial;
    private String cor;
    /**
     * No constructor here fills this list, so it stays null until a caller sets it.
     */
    private List<MesaVirtualPastaVO> pastas;
    private boolean particular;
    private UUID idUsuarioCriador;

    /**
     * Fills only identity, name, colour, location, record type, privacy flag and creator;
     * quantidade, nomePastaInicial and pastas stay unset for the caller to fill.
     */
    public MesaVirtualGavetaVO(MesaVirtualGavetaModel mesaVirtualGaveta) {
        this.idMesaVirtualGaveta = mesaVirtualGaveta.getIdMesaVirtualGaveta();
        this.nome = mesaVirtualGaveta.getNome();
        this.cor = mesaVirtualGaveta.getCor();
        // The location is optional: when it is null, both idLocalTramitacao and
        // nomeLocalTramitacao become null instead of being read from it.
        this.idLocalTramitacao = mesaVirtualGaveta.getLocalTramitacao() != null
                ? mesaVirtualGaveta.getLocalTramitacao().getIdLocalTramitacao()
                : null;
        this.nomeLocalTramitacao = mesaVirtualGaveta.getLocalTramitacao() != null
                ? mesaVirtualGaveta.getLocalTramitacao().getNome()
                : null;
        this.tipoRegistro = mesaVirtualGaveta.getTipoRegistro();
        this.particular = mesaVirtualGaveta.getParticular();
        this.idUsuarioCriador = mesaVirtualGaveta.getIdUsuarioCriador();
    }

}
