package br.com.seltebex.tramitacaoprocesso.controller.conta;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Wraps the client ids so the request body is a JSON object rather than a bare array.
 */
@Data
@AllArgsConstructor
public class ParametroRequestList {

	private List<UUID> idClientes;

}
