/*
 * Splits a list of AssinaturaVO into qualified and advanced groups by TipoAssinatura and discards
 * signatures of any other type. It can also carry a separate list of external signatures. Both
 * constructors leave a group null, not empty, when no signature of that type exists. Only the
 * two-argument constructor sets externas, so the one-argument form leaves it null.
 */
package br.com.seltebex.tramitacaoprocesso.controller;

import static br.com.seltebex.tramitacaoprocesso.controller.TipoAssinatura.AVANCADA;
import static br.com.seltebex.tramitacaoprocesso.controller.TipoAssinatura.QUALIFICADA;
import static java.util.stream.Collectors.groupingBy;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Data
@NoArgsConstructor
@Slf4j
public class AnexoAssinaturasAgrupadasVO {

  private List<AssinaturaVO> qualificadas;

  private List<AssinaturaVO> avancadas;

  private List<AssinaturaVO> externas;

  public AnexoAssinaturasAgrupadasVO(List<AssinaturaVO> assinaturas) {
    Map<TipoAssinatura, List<AssinaturaVO>> assinaturasAgrupadas = new EnumMap<>(TipoAssinatura.class);

    // A null list throws NullPointerException here. Each signature whose type is neither
    // QUALIFICADA nor AVANCADA, including one with a null type, is logged and skipped.
    for (AssinaturaVO assinatura : assinaturas) {
      TipoAssinatura categoria = null;
      if (assinatura.getTipoAssinatura() == TipoAssinatura.QUALIFICADA) {
        categoria = TipoAssinatura.QUALIFICADA;

      } else if (assinatura.getTipoAssinatura() == TipoAssinatura.AVANCADA) {
        categoria = TipoAssinatura.AVANCADA;
      }

      if (categoria == null) {
        log.warn("Assinatura {} sem tipo reconhecido ({}); fora do agrupamento da consulta.",
            assinatura.getHashAnexoAssinado(), assinatura.getTipoAssinatura());
        continue;
      }

      // Creates the list for a type on first use, so a type appears in the map only if at least
      // one signature has it.
      assinaturasAgrupadas.computeIfAbsent(categoria, k -> new ArrayList<>());
      assinaturasAgrupadas.get(categoria).add(assinatura);
    }

    if (assinaturasAgrupadas.get(QUALIFICADA) != null && !assinaturasAgrupadas.get(QUALIFICADA).isEmpty()) {
      qualificadas = assinaturasAgrupadas.get(QUALIFICADA);
    }
    if (assinaturasAgrupadas.get(AVANCADA) != null && !assinaturasAgrupadas.get(AVANCADA).isEmpty()) {
      avancadas = assinaturasAgrupadas.get(AVANCADA);
    }

  }

  /**
   * Groups through a stream instead of the loop above. Unrecognised types are filtered out without
   * a log warning, and externas is stored exactly as given.
   */
  public AnexoAssinaturasAgrupadasVO(List<AssinaturaVO> assinaturas, List<AssinaturaVO> externas) {
    Map<TipoAssinatura, List<AssinaturaVO>> agrupadas = agruparPorTipo(assinaturas);

    this.qualificadas = getOuNulo(agrupadas, QUALIFICADA);
    this.avancadas = getOuNulo(agrupadas, AVANCADA);
    this.externas = externas;

  }

  private Map<TipoAssinatura, List<AssinaturaVO>> agruparPorTipo(List<AssinaturaVO> assinaturas) {
    return assinaturas.stream().filter(assinatura -> assinatura.getTipoAssinatura() == TipoAssinatura.QUALIFICADA
        || assinatura.getTipoAssinatura() == TipoAssinatura.AVANCADA).collect(groupingBy(AssinaturaVO::getTipoAssinatura));
  }

  private List<AssinaturaVO> getOuNulo(Map<TipoAssinatura, List<AssinaturaVO>> agrupadas, TipoAssinatura tipo) {
    // Returns null for a type absent from the map. For example, three AVANCADA signatures and no
    // QUALIFICADA ones give avancadas of size three and qualificadas null.
    return agrupadas.getOrDefault(tipo, null);
  }

}
