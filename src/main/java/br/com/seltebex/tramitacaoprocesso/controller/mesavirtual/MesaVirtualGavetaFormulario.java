package br.com.seltebex.tramitacaoprocesso.controller.mesavirtual;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawer node of the tree: its data and its folders as children.
 */
@Data
public class MesaVirtualGavetaFormulario {

    private MesaVirtualGavetaVO data;
    private List<MesaVirtualPastaFormulario> children = new ArrayList<>();

}
