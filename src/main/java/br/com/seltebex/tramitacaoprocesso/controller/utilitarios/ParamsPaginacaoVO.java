/*
 * Concrete pagination parameters that bind the template's type argument to this class, so the
 * inherited chained converters return ParamsPaginacaoVO.
 */
package br.com.seltebex.tramitacaoprocesso.controller.utilitarios;

import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;

public class ParamsPaginacaoVO extends ParamsPaginacaoTemplate<ParamsPaginacaoVO> {

    public ParamsPaginacaoVO(Integer skip, Integer take, String sort, String filter) {
        this.skip = skip;
        this.take = take;
        this.sort = sort;
        this.filter = filter;
    }


    /**
     * Defaults are the first page (skip 0), the system page size, and empty sort and filter
     * strings, so replaceAll on either starts from a non-null string.
     */
    public static ParamsPaginacaoVO emBranco() {

        ParamsPaginacaoVO paramsPaginacaoVO = new ParamsPaginacaoVO();

        paramsPaginacaoVO.setFilter("");
        paramsPaginacaoVO.setSkip(0);
        paramsPaginacaoVO.setTake(VariavelSistema.LINHAS_DA_TABELAS);
        paramsPaginacaoVO.setSort("");

        return paramsPaginacaoVO;

    }

    public ParamsPaginacaoVO() { }

}
