/*
 * Immutable record of a shared type, made of a UUID, an integer code and a name.
 */
package br.com.seltebex.tramitacaoprocesso.model.integracao.web;

import java.util.UUID;

public record ScpWebTipoComumVO(UUID uuid, Integer codigo, String nome) {}
