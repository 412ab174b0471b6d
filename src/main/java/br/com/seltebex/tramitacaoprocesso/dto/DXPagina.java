package br.com.seltebex.tramitacaoprocesso.dto;

import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.List;

/**
 * Expõe os registros e o total da página com os nomes data e totalCount.
 */
public class DXPagina<T> extends Pagina<T> {

    /**
     * Adds no state; data and totalCount read the values held by Pagina.
     */
    public DXPagina(List<T> registros, Number quantidadeTotal) {
        super(registros, quantidadeTotal);
    }

    public List<T> getData() {
        return super.getRegistros();
    }

    public Integer getTotalCount() {
        return super.getQuantidadeTotal();
    }

}
