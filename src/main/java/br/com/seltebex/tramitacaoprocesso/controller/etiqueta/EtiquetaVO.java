/*
 * Flat copy of the applied label model plus printer DPI, with the model and output format stored
 * as enum names.
 */
package br.com.seltebex.tramitacaoprocesso.controller.etiqueta;

import lombok.Data;

import java.util.UUID;

@Data
public class EtiquetaVO {

    private UUID id;

    private Integer quantidadeColunas;
    private Integer quantidadePorPagina;
    private String descricao;
    private String caminhoArquivo;
    private String modelo;
    private String formatoSaida;
    private boolean continuo;
    private Integer dpi;

}
