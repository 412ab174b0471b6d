/*
 * Listing response for document template rows: data, starting empty, plus totalCount.
 */
package br.com.seltebex.tramitacaoprocesso.controller.modelo.documento;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class ModeloDocFormularioListagem {

    private List<ModeloDocListagemVO> data = new ArrayList<>();
    private Integer totalCount;

}
