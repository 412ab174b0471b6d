package br.com.seltebex.tramitacaoprocesso.controller.webplano.modulo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Resposta da consulta dos módulos do usuário no backend do web plano.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModuloFormulario {
  private List<ModuloVO> data = new ArrayList<>();
}
