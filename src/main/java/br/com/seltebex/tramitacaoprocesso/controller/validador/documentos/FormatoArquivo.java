package br.com.seltebex.tramitacaoprocesso.controller.validador.documentos;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lookup by signature takes the first match in declaration order, unless the file name names a
 * format with the same signature. ZIPBASED is therefore found before DOCX and XLSX, which share its
 * signature, and DOC before XLS unless the name ends in xls.
 */
public enum FormatoArquivo {
  ZIPBASED(
      "ZIPBASED",
      Map.of(0, "504B0304"),
      "xlsx",
      "docx",
      "odt",
      "ods",
      "odx"),
  DOC("DOC", Map.of(0, "D0CF11E0"), "doc"),
  DOCX("DOCX", Map.of(0, "504B0304"), "docx"),
  PDF("PDF", Map.of(0, "25504446"), "pdf"),
  XLS("XLS", Map.of(0, "D0CF11E0"), "xls"),
  XLSX("XLSX", Map.of(0, "504B0304"), "xlsx"),
  /**
   * OUTROS has an empty signature map, so it is reached only by extension or as the final
   * fallback.
   */
  OUTROS(
      "OUTROS",
      Map.of(),
      "avi",
      "bmp",
      "csv",
      "dwg",
      "gif",
      "gz",
      "jpeg",
      "mp3",
      "mp4",
      "odf",
      "ogg",
      "ods",
      "odt",
      "pjg",
      "png",
      "rar",
      "rtf",
      "txt",
      "zip");

  private static final Logger log = LoggerFactory.getLogger(FormatoArquivo.class);

  private final String formato;
  private final String[] extensoes;
  private final Map<Integer, String> magicHex; // byte offset, hex magic em uppercase

  FormatoArquivo(final String formato, final Map<Integer, String> magicHex,
      final String... extensoes) {
    this.formato = formato;
    this.extensoes = extensoes;
    // A null map becomes empty, so callers can call isEmpty() without a null check.
    this.magicHex = magicHex != null ? magicHex : Map.of();
  }

  public String getFormato() {
    return formato;
  }

  public String[] getExtensoes() {
    return extensoes;
  }

  public Map<Integer, String> getMagicHex() {
    return magicHex;
  }

}
