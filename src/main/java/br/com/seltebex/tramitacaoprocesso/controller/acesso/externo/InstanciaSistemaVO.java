package br.com.seltebex.tramitacaoprocesso.controller.acesso.externo;

import java.util.UUID;

import lombok.Data;

/**
 *
 * Instância de um sistema de acesso externo num cliente (entidade)
 *
 *
 */
@Data
public class InstanciaSistemaVO {

    /**
     * id do cliente da instância
     */
    private UUID idCliente;

    /**
     * endereço da instância
     */
    private String url;

}
