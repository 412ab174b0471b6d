/*
 * Holds one printed row of labels, one entry per column position.
 */
package br.com.seltebex.tramitacaoprocesso.controller.etiqueta;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class ColunaEtiquetaVO {

    private List<EtiquetaImpressaoVO> colunas = new ArrayList<>();

}
