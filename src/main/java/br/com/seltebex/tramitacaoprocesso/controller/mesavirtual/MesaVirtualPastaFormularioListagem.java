/*
 * Wraps a list of folder forms with the messages for a folder listing response; both fields start
 * as empty, non-null objects.
 */
package br.com.seltebex.tramitacaoprocesso.controller.mesavirtual;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class MesaVirtualPastaFormularioListagem {

    private EsMensagens esMensagens = new EsMensagens();
    private List<MesaVirtualPastaFormulario> retorno = new ArrayList<>();

}
