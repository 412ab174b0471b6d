package br.com.seltebex.tramitacaoprocesso.controller.acesso.externo;

import java.util.UUID;

import lombok.Data;

/**
 * Login do cidadão no acesso externo, enviado como JSON ao serviço de contas (validarLogin).
 */
@Data
public class LoginCidadaoFormulario {

    private String login;
    private String senha;

    /**
     * Cliente (entidade) em que o cidadão entra depois do login
     */
    private UUID idCliente;

}
