/*
 * Identifies the attachment record created by a successful merge request.
 */
package br.com.seltebex.tramitacaoprocesso.controller.integracao.licitacao;

import lombok.Data;

@Data
public class RetornoAnexoVO {
    private Integer idLicitacaoAnexo;
    private Integer codLicitacao;
    private String nomeArquivo;
}
