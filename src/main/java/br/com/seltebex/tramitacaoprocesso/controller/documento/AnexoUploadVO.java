/*
 * Holds one uploaded attachment's name, content string and size, with Lombok accessors.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documento;

import lombok.Data;

@Data
public class AnexoUploadVO {
    private String nome;
    private String anexo;
    private Integer tamanho;
}
