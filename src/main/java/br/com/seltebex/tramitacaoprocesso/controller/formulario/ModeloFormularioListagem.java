/*
 * Listing response holding form model rows in data, starting empty, plus totalCount.
 */
package br.com.seltebex.tramitacaoprocesso.controller.formulario;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class ModeloFormularioListagem {

    private List<ModeloFormularioVO> data = new ArrayList<>();
    private Integer totalCount;

}
