/*
 * Gates the legacy signature-sheet path. A call passes only when the attachment's declared PAdES
 * level equals NivelPAdES.N and its decoded PDF bytes, where readable, show no signature
 * dictionary. Each refusal is a TramitacaoProcessoBusinessException carrying a user-facing
 * message. The byte inspection is delegated to PdfAssinaturaGuard.possuiAssinatura; when the
 * payload is absent or not valid Base64, only the declared level decides.
 */
package br.com.seltebex.tramitacaoprocesso.controller.assinatura;

import br.com.seltebex.tramitacaoprocesso.controller.documento.NivelPAdES;
import br.com.seltebex.tramitacaoprocesso.model.documento.AnexoWrapper;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;

import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mantem o caminho antigo (folha de assinaturas) apenas para anexos sem assinatura digital PAdES.
 * Anexos com nivel PAdES declarado, ou cujo PDF ja contem assinatura, sao recusados: o caminho
 * antigo reescreveria o PDF e invalidaria a assinatura.
 */
public final class GuardaDoCaminhoLegado {

  private static final Logger log = LoggerFactory.getLogger(GuardaDoCaminhoLegado.class);

  public static final String NIVEL_DECLARADO =
      "Este documento usa assinatura digital PAdES e não pode ser assinado pelo caminho antigo, "
          + "que anexaria uma folha de assinaturas e invalidaria a assinatura. Atualize a tela "
          + "e assine novamente.";
  public static final String NIVEL_LEGADO =
      "Este documento não usa assinatura digital PAdES e precisa ser assinado pelo caminho "
          + "antigo. Atualize a tela e assine novamente.";
  private static final String ASSINATURA_OBSERVADA =
      "Este documento já possui assinatura digital e não pode ser assinado pelo caminho antigo, "
          + "que reescreveria o arquivo e invalidaria a assinatura existente. Atualize a tela e "
          + "assine novamente.";

  private GuardaDoCaminhoLegado() {}

  public static void exigirCaminhoLegado(
      final AnexoWrapper anexo, final String base64ComMime) {
    // A null attachment gets the same refusal as any level other than N, so the byte check below
    // is reached only with level N.
    if (anexo == null || !NivelPAdES.N.equals(anexo.getNivelPades())) {
      throw new TramitacaoProcessoBusinessException(NIVEL_DECLARADO);
    }
    // Runs after the level check, so an attachment declared as N is still refused if its bytes
    // already carry a signature.
    exigirSemAssinaturaPreexistente(base64ComMime);
  }

  public static void exigirSemAssinaturaPreexistente(final String base64ComMime) {
    // An input such as "data:application/pdf;base64," decodes to an empty array, not null, and
    // possuiAssinatura treats empty bytes as signed, so that input is refused.
    final byte[] pdf = decodificar(base64ComMime);
    // sem bytes legiveis, vale apenas o nivel declarado
    if (pdf != null && PdfAssinaturaGuard.possuiAssinatura(pdf)) {
      log.warn("Anexo possui dicionario /Sig; caminho que reescreve o PDF recusado pelo fato observado no arquivo.");
      throw new TramitacaoProcessoBusinessException(ASSINATURA_OBSERVADA);
    }
  }

  private static byte[] decodificar(final String base64ComMime) {
    if (base64ComMime == null || base64ComMime.isBlank()) {
      return null;
    }
    try {
      // Keeps only the text after the first comma, dropping a data-URI prefix such as
      // "data:application/pdf;base64,"; input without a comma is decoded whole.
      final var semMime = base64ComMime.contains(",")
          ? base64ComMime.substring(base64ComMime.indexOf(',') + 1) : base64ComMime;
      // The basic decoder rejects embedded line breaks or spaces with IllegalArgumentException,
      // which lands in the catch below and skips the byte check.
      return Base64.getDecoder().decode(semMime);
    } catch (final IllegalArgumentException e) {
      log.warn("Nao foi possivel ler os bytes do anexo para conferir assinatura preexistente; a decisao fica apenas pelo nivel declarado.", e);
      return null;
    }
  }
}
