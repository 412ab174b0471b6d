/*
 * Data holder pairing a UUID value with its display text.
 */
package br.com.seltebex.tramitacaoprocesso.controller.permissao;

import java.util.UUID;

import lombok.Data;

@Data
public class OpcaoPermissaoVO {
    private UUID valor;
    private String texto;
}
