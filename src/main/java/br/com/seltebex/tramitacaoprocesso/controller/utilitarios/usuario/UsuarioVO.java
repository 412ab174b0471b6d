/*
 * Holds one user's id and name as read from JSON, ignoring any unknown properties.
 */
package br.com.seltebex.tramitacaoprocesso.controller.utilitarios.usuario;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
public record UsuarioVO(UUID idUsuario, String nome) {}
