package br.com.seltebex.tramitacaoprocesso.controller.webplano.parametro;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Resposta paginada da consulta de parâmetros do backend do web plano.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParametroFormulario {
  private List<ParametroVO> data = new ArrayList<>();
}
