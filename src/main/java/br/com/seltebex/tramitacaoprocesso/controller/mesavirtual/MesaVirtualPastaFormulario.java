package br.com.seltebex.tramitacaoprocesso.controller.mesavirtual;

import lombok.Data;

/**
 * A folder node of the tree.
 */
@Data
public class MesaVirtualPastaFormulario {

    private MesaVirtualPastaVO data;

}
