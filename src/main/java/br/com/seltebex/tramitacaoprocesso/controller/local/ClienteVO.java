package br.com.seltebex.tramitacaoprocesso.controller.local;

import java.util.UUID;

import lombok.Data;

/**
 * Cliente (entidade) como devolvido em JSON pelo serviço de contas (cliente/buscarClientes).
 */
@Data
public class ClienteVO {

    private UUID id;
    private String nome;

}
