package br.com.seltebex.tramitacaoprocesso.controller.webplano.sessao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Resposta da consulta dos exercícios no backend do web plano.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExercicioFormulario {
  private List<ExercicioVO> data = new ArrayList<>();
}
