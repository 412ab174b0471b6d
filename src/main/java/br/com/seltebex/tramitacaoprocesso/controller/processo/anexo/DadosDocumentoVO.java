package br.com.seltebex.tramitacaoprocesso.controller.processo.anexo;

import java.util.UUID;

import lombok.Data;

/**
 * Documento escolhido para a compactação dos anexos.
 */
@Data
public class DadosDocumentoVO {

    private UUID id;
    private String nome;

}
