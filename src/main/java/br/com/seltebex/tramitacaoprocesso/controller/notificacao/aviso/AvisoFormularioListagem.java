/*
 * Listing response for notices: rows in data, starting empty, plus totalCount.
 */
package br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class AvisoFormularioListagem {

    private List<AvisoVO> data = new ArrayList<>();
    private Integer totalCount;

}
