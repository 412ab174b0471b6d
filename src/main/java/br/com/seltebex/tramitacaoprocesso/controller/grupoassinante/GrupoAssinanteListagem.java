/*
 * Listing response for signer groups: rows in data, totalCount, and esMensagens for messages; only
 * totalCount starts null.
 */
package br.com.seltebex.tramitacaoprocesso.controller.grupoassinante;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class GrupoAssinanteListagem {

    private List<GrupoAssinanteVO> data = new ArrayList<>();
    private Integer totalCount;
    private EsMensagens esMensagens = new EsMensagens();

}
