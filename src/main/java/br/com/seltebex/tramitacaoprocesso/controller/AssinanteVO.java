/*
 * Describes one signer for display, with the signing date as text and a flag that tells internal
 * from external signers. The two factories fill the all-args constructor in field order. Internal
 * signers get a formatted date, a type derived from a boolean and an authenticity code. External
 * signers take their date and type as given and get no code.
 */
package br.com.seltebex.tramitacaoprocesso.controller;

import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import java.util.Date;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class AssinanteVO {

  private String nome;

  private String dataAssinatura;

  private TipoAssinatura tipo;

  private boolean externo;

  private UUID codigoAutenticidade;

  public static AssinanteVO interno(
      UUID codigoAutenticidade,
      String nome,
      Date dataAssinatura,
      boolean qualificada) {
    // A null date stays null instead of being formatted. qualificada true maps to QUALIFICADA and
    // false maps to AVANCADA.
    String data = dataAssinatura != null ? TreatDate.getDataEHora(dataAssinatura) : null;
    TipoAssinatura tipo = qualificada ? TipoAssinatura.QUALIFICADA : TipoAssinatura.AVANCADA;

    return new AssinanteVO(
        nome,
        data,
        tipo,
        false,
        codigoAutenticidade
    );
  }

  /**
   * The date string is stored unformatted, and codigoAutenticidade is always null for external
   * signers.
   */
  public static AssinanteVO externo(String nome, String dataAssinatura, TipoAssinatura tipo) {
    return new AssinanteVO(
        nome,
        dataAssinatura,
        tipo,
        true,
        null
    );
  }

}
