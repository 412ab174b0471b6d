/*
 * Generic record carrying a list of results, their total count and a success flag.
 */
package br.com.seltebex.tramitacaoprocesso.model.integracao.web;

import java.util.List;

public record ScpWebRetornoVO<T>(List<T> data, Integer totalCount, Boolean sucesso) {}
