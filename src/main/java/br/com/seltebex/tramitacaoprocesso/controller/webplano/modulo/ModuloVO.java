package br.com.seltebex.tramitacaoprocesso.controller.webplano.modulo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Módulo liberado ao usuário; sistema é o id do sistema (ver SistemaIds).
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModuloVO {
  private String uuid;
  private String nome;
  private String sistema;
}
