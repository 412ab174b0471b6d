package br.com.seltebex.tramitacaoprocesso.controller.webplano.sessao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Resposta da consulta das entidades do usuário no backend do web plano.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class EntidadeFormulario {
  private List<EntidadeVO> data = new ArrayList<>();
}
