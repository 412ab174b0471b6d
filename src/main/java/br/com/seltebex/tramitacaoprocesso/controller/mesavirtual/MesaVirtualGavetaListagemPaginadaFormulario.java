/*
 * Holds one page of drawer views for a paged listing, together with the total count, an access
 * flag and the messages to show.
 */
package br.com.seltebex.tramitacaoprocesso.controller.mesavirtual;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class MesaVirtualGavetaListagemPaginadaFormulario {

    private List<MesaVirtualGavetaVO> data = new ArrayList<>();
    private boolean permiteAcessoSuplenteOuUsuarioAdministrador;
    private EsMensagens esMensagens = new EsMensagens();
    /**
     * Boxed, so it stays null until a caller sets it, unlike the list and messages, which start
     * non-null.
     */
    private Integer totalCount;

}
