/*
 * Decides whether PDF bytes must stay untouched and otherwise applies a caller-supplied change.
 * possuiAssinatura leans toward "signed": null, empty or unparseable input all return true.
 * protegerDeModificacao therefore returns such input unchanged instead of calling the operator.
 */
package br.com.seltebex.tramitacaoprocesso.controller.assinatura;

import java.io.IOException;
import java.util.function.UnaryOperator;

import org.apache.pdfbox.Loader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Evita modificar PDF já assinado.
 */
public final class PdfAssinaturaGuard {

  private static final Logger log = LoggerFactory.getLogger(PdfAssinaturaGuard.class);

  private PdfAssinaturaGuard() {}

  public static boolean possuiAssinatura(final byte[] pdfBytes) {
    if (pdfBytes == null || pdfBytes.length == 0) {
      return true;
    }

    try (final var documento = Loader.loadPDF(pdfBytes)) {
      return !documento.getSignatureDictionaries().isEmpty();

    } catch (final IOException | RuntimeException e) {
      log.warn("Nao foi possivel inspecionar assinaturas do PDF; tratando como assinado para preservar os bytes.", e);
      return true;
    }
  }

  public static byte[] protegerDeModificacao(
      final byte[] pdfBytes, final UnaryOperator<byte[]> modificacao) {
    if (possuiAssinatura(pdfBytes)) {
      log.info("PDF possui assinatura preexistente; modificacao visual suprimida para preservar a integridade do ByteRange.");
      return pdfBytes;
    }
    // Reached only when a loaded document had no signature dictionary; the operator's result is
    // returned as is.
    return modificacao.apply(pdfBytes);
  }
}
