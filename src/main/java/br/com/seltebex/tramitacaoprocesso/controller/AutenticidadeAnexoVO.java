/*
 * Builds a read-only summary of an attachment's authenticity: the constructor stores the creator,
 * creation time, attachment id and base URL, groups the given signatures through
 * AnexoAssinaturasAgrupadasVO, then composes a human-readable Portuguese text from those fields.
 * The text lists advanced signatures with their legal basis, then qualified ones, and ends with
 * where and with which code the document can be validated.
 */
package br.com.seltebex.tramitacaoprocesso.controller;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.UUID;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class AutenticidadeAnexoVO {
  private String codigoAutenticidade;
  private String nomeUsuarioCriador;
  private Timestamp dataCriacao;
  private String textoAutenticidade;
  private String urlBase;
  private String urlAutenticidade;
  private AnexoAssinaturasAgrupadasVO gruposDeAssinatura;
  private static final String ASSINATURA_AVANCADA_LEI = "Lei nº 14.063/2020";

  public AutenticidadeAnexoVO(
      final UUID idAnexo,
      final String nomeUsuarioCriador,
      final Timestamp dataCriacao,
      final List<AssinaturaVO> assinaturas,
      final String urlBase) {

    this.codigoAutenticidade = idAnexo != null ? idAnexo.toString() : "";
    this.nomeUsuarioCriador = nomeUsuarioCriador;
    this.dataCriacao = dataCriacao;
    this.urlBase = urlBase;
    // With a null attachment id the code is empty, so the URL ends in a bare slash.
    this.urlAutenticidade = urlBase + "/" + codigoAutenticidade;
    if (assinaturas != null) {
      this.gruposDeAssinatura = new AnexoAssinaturasAgrupadasVO(assinaturas);
    }
    // Must run last, because the text reads the creator, date, groups and code set above.
    this.textoAutenticidade = obterTextoAutenticidade();
  }

  private String obterTextoAutenticidade() {
    final StringBuilder texto = new StringBuilder();
    texto.append(
        "Inserido por "
            + nomeUsuarioCriador
            + " em: "
            + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(dataCriacao)
            + ". ");

    if (gruposDeAssinatura != null) {
      if (gruposDeAssinatura.getAvancadas() != null
          && !gruposDeAssinatura.getAvancadas().isEmpty()) {
        texto.append("Assinatura(s) Avançada(s) realizada por: ");
        List<AssinaturaVO> avancadas = gruposDeAssinatura.getAvancadas();
        for (AssinaturaVO assinatura : avancadas) {
          texto
              .append(assinatura.getNomeAssinador())
              .append(" em ")
              .append(assinatura.getAssinadoEm())
              .append(". ");

          // A decree description takes precedence; the law sentence below is added only when no
          // decree is attached and the signature type is AVANCADA.
          if (assinatura.getDecreto() != null) {
            texto
                .append("Documento assinado nos termos do ")
                .append(assinatura.getDecreto().getDescricao())
                .append(". ");
          }

          if (assinatura.getDecreto() == null
              && assinatura.getTipoAssinatura().equals(TipoAssinatura.AVANCADA)) {
            texto.append("Documento assinado nos termos da Lei nº 14.063/2020. ");
          }
        }
      }

      if (gruposDeAssinatura.getQualificadas() != null
          && !gruposDeAssinatura.getQualificadas().isEmpty()) {
        texto.append("Assinatura(s) Qualificada(s) realizada por: ");
        List<AssinaturaVO> qualificadas = gruposDeAssinatura.getQualificadas();
        for (AssinaturaVO assinatura : qualificadas) {
          texto
              .append(assinatura.getNomeAssinador())
              .append(" em ")
              .append(assinatura.getAssinadoEm())
              .append(". ");
        }
      }

      // The validation footer appears only if at least one advanced or qualified signature was
      // written; with none, the text is just the insertion sentence.
      if ((gruposDeAssinatura.getQualificadas() != null
              && !gruposDeAssinatura.getQualificadas().isEmpty())
          || (gruposDeAssinatura.getAvancadas() != null
              && !gruposDeAssinatura.getAvancadas().isEmpty())) {
        texto
            .append("A autenticidade deste documento pode ser validada no endereço: ")
            .append(urlBase)
            .append(", " + "com o código: ")
            .append(codigoAutenticidade);
      }
    }

    return texto.toString();
  }
}
