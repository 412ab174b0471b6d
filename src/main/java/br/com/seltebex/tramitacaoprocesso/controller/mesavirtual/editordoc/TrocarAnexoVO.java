/*
 * Lombok data holder for TrocarAnexo requests: numero, exercicio and numeroAnexo identify the
 * attachment, with anexo, its descriptive fields, an idDocumento and a paginar flag.
 */
package br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.editordoc;

import lombok.Data;

@Data
public class TrocarAnexoVO {

    private Integer numero;
    private Integer exercicio;
    private Integer numeroAnexo;
    private String anexo;
    private String nome;
    private String descricao;
    private String motivo;
    private String origem;
    private String idDocumento;
    private Boolean paginar;

}
