/*
 * Holds a drawer listing response: messages, the drawer forms and a permission flag. The
 * constructor fills both collections, so callers add to retorno or esMensagens without null
 * checks.
 */
package br.com.seltebex.tramitacaoprocesso.controller.mesavirtual;

import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class MesaVirtualGavetaFormularioListagem {

    private EsMensagens esMensagens;
    private List<MesaVirtualGavetaFormulario> retorno;
    private boolean permiteAcessoSuplenteOuUsuarioAdministrador;

    public MesaVirtualGavetaFormularioListagem() {
        super();
        this.esMensagens = new EsMensagens();
        this.retorno = new ArrayList<MesaVirtualGavetaFormulario>();
    }

}
