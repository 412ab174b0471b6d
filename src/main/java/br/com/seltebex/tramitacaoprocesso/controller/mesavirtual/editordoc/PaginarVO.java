/*
 * Lombok data holder for a paging request: a pdf string, an inicio value, first and last page
 * numbers, and messages.
 */
package br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.editordoc;

import br.com.seltebex.utils.front.mensagem.EsMensagens;

import lombok.Data;

@Data
public class PaginarVO {

    private String pdf;
    private Integer inicio;
    private Integer paginaInicial;
    private Integer paginaFinal;
    private EsMensagens esMensagens;

}
