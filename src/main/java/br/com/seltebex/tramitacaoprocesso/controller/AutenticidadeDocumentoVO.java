/*
 * Builds a read-only summary of a document's authenticity from its signature models. The
 * constructor first sorts the signatures into qualified, advanced and other groups, sub-grouping
 * advanced ones by decree article. It then renders a Portuguese text from those groups, the
 * creator and the creation time. Advanced signers are listed per decree, each group followed by
 * one sentence on its legal basis. Qualified signers follow, then a validation footer with the
 * base URL and code; signatures in the "outras" group are kept in the groups but never appear in
 * the text.
 */
package br.com.seltebex.tramitacaoprocesso.controller;

import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class AutenticidadeDocumentoVO {
  private UUID codigoAutenticidade;
  private String nomeUsuarioCriador;
  private Timestamp dataCriacao;
  private String textoAutenticidade;
  private String urlAutenticidade;
  private DocumentoAssinaturasAgrupadasVO gruposDeAssinatura;
  private static final String ASSINATURA_AVANCADA_LEI = "Lei nº 14.063/2020";

  public AutenticidadeDocumentoVO(
      final UUID codigoAutenticidade,
      final String nomeUsuarioCriador,
      final Timestamp dataCriacao,
      final List<DocumentoAssinaturaModel> assinaturas,
      final String urlBase) {

    this.codigoAutenticidade = codigoAutenticidade;
    this.nomeUsuarioCriador = nomeUsuarioCriador;
    this.dataCriacao = dataCriacao;
    this.urlAutenticidade = urlBase;
    // Grouping must come before the text, which reads gruposDeAssinatura and would otherwise hit a
    // null field.
    this.gruposDeAssinatura = obterAssinaturasComAgrupamento(assinaturas);
    this.textoAutenticidade = obterTextoAutenticidade();
  }

  /**
   * The list must be non-null, since the for-each would throw. The checks are ordered, so an
   * emitter wins. For example, a signature with both an emitter and a decree article goes to
   * "qualificadas", one with only an article goes to "avancadas", and one with neither goes to
   * "outras".
   */
  private DocumentoAssinaturasAgrupadasVO obterAssinaturasComAgrupamento(
      List<DocumentoAssinaturaModel> assinaturas) {
    final Map<String, List<DocumentoAssinaturaModel>> assinaturasAgrupadas = new HashMap<>();
    for (DocumentoAssinaturaModel assinatura : assinaturas) {
      String categoria = "";

      if (assinatura.getEmissor() != null) {
        categoria = "qualificadas";
      } else if (assinatura.getArtigoDecretoAssinatura() != null) {
        categoria = "avancadas";
      } else {
        categoria = "outras";
      }

      // Adiciona a assinatura à lista correspondente à categoria.
      if (!assinaturasAgrupadas.containsKey(categoria)) {
        assinaturasAgrupadas.put(categoria, new ArrayList<>());
      }
      assinaturasAgrupadas.get(categoria).add(assinatura);
    }

    final DocumentoAssinaturasAgrupadasVO assinaturasAgrupadasVO =
        new DocumentoAssinaturasAgrupadasVO();

    // Groups with no members are not set on the result, so the text code must check each group
    // before use.
    if (assinaturasAgrupadas.get("qualificadas") != null
        && !assinaturasAgrupadas.get("qualificadas").isEmpty()) {
      assinaturasAgrupadasVO.setQualificadas(assinaturasAgrupadas.get("qualificadas"));
    }

    if (assinaturasAgrupadas.get("avancadas") != null
        && !assinaturasAgrupadas.get("avancadas").isEmpty()) {
      // The outer list always holds exactly one map, which has one entry per distinct decree
      // article. Keys are compared by the article model's equals and hashCode.
      final List<Map<ArtigoDecretoAssinaturaModel, List<DocumentoAssinaturaModel>>>
          assinaturasAvancadas = new ArrayList<>();
      final Map<ArtigoDecretoAssinaturaModel, List<DocumentoAssinaturaModel>>
          assinaturasAvancadasPorDecreto = new HashMap<>();

      for (DocumentoAssinaturaModel avancada : assinaturasAgrupadas.get("avancadas")) {
        ArtigoDecretoAssinaturaModel decreto = avancada.getArtigoDecretoAssinatura();
        if (!assinaturasAvancadasPorDecreto.containsKey(decreto)) {
          assinaturasAvancadasPorDecreto.put(decreto, new ArrayList<>());
        }
        assinaturasAvancadasPorDecreto.get(decreto).add(avancada);
      }
      // HashMap gives no fixed order, so the order of decree groups in the rendered text is not
      // guaranteed.
      assinaturasAvancadas.add(assinaturasAvancadasPorDecreto);
      assinaturasAgrupadasVO.setAvancadas(assinaturasAvancadas);
    }

    if (assinaturasAgrupadas.get("outras") != null
        && !assinaturasAgrupadas.get("outras").isEmpty()) {
      assinaturasAgrupadasVO.setOutras(assinaturasAgrupadas.get("outras"));
    }

    return assinaturasAgrupadasVO;
  }

  private String obterTextoAutenticidade() {
    final StringBuilder texto = new StringBuilder();
    // Unlike the signature dates below, the creation time has no fallback and must be non-null.
    texto.append(
        "Inserido por "
            + nomeUsuarioCriador
            + " em: "
            + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(dataCriacao)
            + ". ");

    if (gruposDeAssinatura.getAvancadas() != null && !gruposDeAssinatura.getAvancadas().isEmpty()) {
      texto.append("Assinatura(s) Avançada(s) realizada por: ");
      List<Map<ArtigoDecretoAssinaturaModel, List<DocumentoAssinaturaModel>>>
              avancadasPorDecreto =
          gruposDeAssinatura.getAvancadas();
      for (Map<ArtigoDecretoAssinaturaModel, List<DocumentoAssinaturaModel>> mapa :
          avancadasPorDecreto) {
        for (Map.Entry<ArtigoDecretoAssinaturaModel, List<DocumentoAssinaturaModel>> entry :
            mapa.entrySet()) {
          ArtigoDecretoAssinaturaModel artigoDecreto = entry.getKey();
          List<DocumentoAssinaturaModel> assinaturas = entry.getValue();
          // All signers under one article are listed before that article's single legal-basis
          // sentence. For example, two signatures under article A give "X em …. Y em …. Documento
          // assinado nos termos do A. ".
          for (DocumentoAssinaturaModel assinatura : assinaturas) {
            texto
                .append(nomeDoAssinante(assinatura))
                .append(" em ")
                .append(formatarDataHora(assinatura.getDataCriacao()))
                .append(". ");
          }
          if (artigoDecreto != null) {
            texto
                .append("Documento assinado nos termos do ")
                .append(artigoDecreto.getDescricao())
                .append(". ");
          } else {
            texto.append("Documento assinado nos termos da Lei nº 14.063/2020. ");
          }
        }
      }
    }

    if (gruposDeAssinatura.getQualificadas() != null
        && !gruposDeAssinatura.getQualificadas().isEmpty()) {
      texto.append("Assinatura(s) Qualificada(s) realizada por: ");
      List<DocumentoAssinaturaModel> qualificadas = gruposDeAssinatura.getQualificadas();
      for (DocumentoAssinaturaModel assinatura : qualificadas) {
        texto
            .append(nomeDoAssinante(assinatura))
            .append(" em ")
            .append(formatarDataHora(assinatura.getDataCriacao()))
            .append(". ");
      }
    }

    // Here the footer uses the base URL passed to the constructor, followed by the code UUID
    // rendered by its toString.
    if ((gruposDeAssinatura.getQualificadas() != null
            && !gruposDeAssinatura.getQualificadas().isEmpty())
        || (gruposDeAssinatura.getAvancadas() != null
            && !gruposDeAssinatura.getAvancadas().isEmpty())) {
      texto
          .append("A autenticidade deste documento pode ser validada no endereço: ")
          .append(urlAutenticidade)
          .append(", " + "com o código: ")
          .append(codigoAutenticidade);
    }

    return texto.toString();
  }

  private static String nomeDoAssinante(DocumentoAssinaturaModel assinatura) {
    // A missing signer name becomes an empty string, so the text reads " em <date>. " instead of
    // "null".
    return assinatura.getAssinante() != null ? assinatura.getAssinante() : "";
  }

  private String formatarDataHora(Timestamp timestamp) {
    // A missing signature timestamp is replaced by the value of TreatDate.getAgoraTimestamp(), so
    // formatting never receives null.
    Timestamp dataCriacao = timestamp != null ? timestamp : TreatDate.getAgoraTimestamp();

    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    return dateFormat.format(dataCriacao);
  }
}
