package br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class LocalTramitacaoFormularioListagem {

    private List<LocalTramitacaoListagemVO> data = new ArrayList<>();
    private Integer totalCount;

    /**
     * A listing holding every given local, with the total equal to their number.
     */
    public static LocalTramitacaoFormularioListagem build(List<LocalTramitacaoListagemVO> data) {
        LocalTramitacaoFormularioListagem listagem = new LocalTramitacaoFormularioListagem();
        listagem.setData(data);
        listagem.setTotalCount(data.size());
        return listagem;
    }

}
