/*
 * Carries a folder's data to and from the view and is built either empty or from a folder model.
 */
package br.com.seltebex.tramitacaoprocesso.controller.mesavirtual;

import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoVO;
import br.com.seltebex.tramitacaoprocesso.model.documentocompartilhado.TipoAcesso;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualPastaModel;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@NoArgsConstructor
@Data
public class MesaVirtualPastaVO {
    private UUID idMesaVirtualPasta;
    private String nome;
    private String cor;
    private UUID idMesaVirtualGaveta;
    private Integer quantidade;
    /**
     * Both lists start empty rather than null, so callers can add documents and processes without
     * checking first.
     */
    private List<DocumentoVO> documentos = new ArrayList<>();
    private List<ProcessoVO> processos = new ArrayList<>();
    private UUID idMesaVirtualPastaDestino;
    private TipoAcesso tipoAcesso;

    /**
     * Copies only the id, name, colour and owning drawer id; quantidade, idMesaVirtualPastaDestino
     * and tipoAcesso stay null.
     */
    public MesaVirtualPastaVO(MesaVirtualPastaModel mesaVirtualPasta) {
        this.idMesaVirtualPasta = mesaVirtualPasta.getIdMesaVirtualPasta();
        this.nome = mesaVirtualPasta.getNome();
        this.cor = mesaVirtualPasta.getCor();
        // The model must have its drawer set, because the drawer is read without a null check and
        // a missing one throws NullPointerException.
        this.idMesaVirtualGaveta = mesaVirtualPasta.getMesaVirtualGaveta().getIdMesaVirtualGaveta();
    }
}
