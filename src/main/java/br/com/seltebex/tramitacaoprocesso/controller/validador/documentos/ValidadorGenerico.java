package br.com.seltebex.tramitacaoprocesso.controller.validador.documentos;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Fallback validator. A file passes only if its bytes match a known signature, an MP3 frame,
 * HTML/XML, or text. The extensions listed below must also match their required format.
 */
@Component
public class ValidadorGenerico extends ValidadorDeDocumentosTemplate {

  private static final Logger log = LoggerFactory.getLogger(ValidadorGenerico.class);

  private static final String DESCONHECIDO = "DESCONHECIDO";

  private static final String EXTENSAO_MP3 = ".mp3";

  private static final int BOM_UTF16_LE_SEGUNDO_BYTE = 0xFE; // 0xFFFE em bytes: FF FE
  private static final int VERSAO_RESERVADA = 1; // versão 01 reservada
  private static final int CAMADA_RESERVADA = 0; // camada 00 reservada

  /**
   * Only these extensions are tied to a format; any other extension accepts whatever was detected.
   * Because the match uses endsWith, "x.tar.gz" must be GZ, while a plain ".gz" is unrestricted.
   */
  private static final Map<String, String> FORMATO_EXIGIDO_POR_EXTENSAO = Map.of(
    ".mp4", "MP4",
    ".mp3", "MP3",
    ".ogg", "OGG",
    ".zip", "ZIP",
    ".rar", "RAR",
    ".tar.gz", "GZ"
  );

  @Override
  protected void executarValidacao(final byte[] bytes, final String nomeDoArquivo)
    throws IOException {

    // Tenta verificar nos primeiros bytes o padrão de um arquivo de acordo com a extensão.
    String formato = identificarFormato(bytes, nomeDoArquivo);

    // Retorna exceção caso não haja padrão binário identificado.
    if (formato.equals(DESCONHECIDO) || !conteudoCorrespondeAExtensao(formato, nomeDoArquivo)) {
      throw new IOException("Arquivo inválido ou formato não suportado.");
    }
  }

  // garante compatibilidade entre a extensão declarada e o formato de conteúdo para alguns formatos sensíveis
  private static boolean conteudoCorrespondeAExtensao(String formato, String nomeDoArquivo) {
    if (nomeDoArquivo == null) {
      return true; // sem nome, não há como validar de forma restritiva
    }
    // Lowercasing makes "VIDEO.MP4" match ".mp4".
    String nome = nomeDoArquivo.toLowerCase();
    // procura a extensão cobrada
    return FORMATO_EXIGIDO_POR_EXTENSAO.entrySet().stream()
      // verifica se o arquivo tem uma extensão que exige um tipo específico.
      .filter(exigido -> nome.endsWith(exigido.getKey()))
      // ignora as extensões que não exigem um tipo específico.
      // verifica se a assinatura do conteúdo do arquivo corresponde exatamente ao tipo de mídia que é exigido pela extensão do nome do arquivo.
      .allMatch(exigido -> exigido.getValue().equals(formato));
  }

  public String identificarFormato(
    byte[] bytes,
    String nomeDoArquivo
  ) {

    // Retorna desconhecido quando não há bytes do arquivo.
    if (bytes == null || bytes.length == 0) {
      return DESCONHECIDO;
    }

    // Converte para hex os primeiros bytes do arquivo.
    String hex = bytesToHex(bytes, Math.min(bytes.length, 16)); // no máximo 16 bytes

    // The first matching signature wins, so list order decides between overlapping prefixes.
    for (Assinatura assinatura : MAGIC_HEADERS) {
      // Two hex chars per byte: the MP4 signature at byte offset 4 spans chars 8 to 16.
      int inicio = assinatura.offset() * 2;
      int fim = inicio + assinatura.magic().length();
      // The bounds check lets short files skip longer signatures instead of throwing.
      if (fim <= hex.length() &&
        hex.substring(inicio, fim).equals(assinatura.magic())) {
        return assinatura.formato();
      }
    }

    // MP3 sem ID3 no início
    if (eMp3SemTag(bytes, nomeDoArquivo)) {
      return "MP3"; // Magic simples MP3: FF FB, FF F3, FF F2, etc. + checagem do campo layer/version
    }

    // Heurística para HTML/XML/TXT
    String start = new String(bytes, 0, Math.min(bytes.length, 256), StandardCharsets.UTF_8)
      .trim()
      .toLowerCase();
    if (start.startsWith("<!doctype html") || start.startsWith("<html")) return "HTML";
    if (start.startsWith("<?xml") || start.startsWith("<xml")) return "XML";

    // Detecção simples de texto puro
    if (isLikelyText(bytes)) return "TXT";

    return DESCONHECIDO;
  }

  // Sincroniza a verificação de extensão com a assinatura binária
  private static boolean eMp3SemTag(byte[] bytes, String nomeDoArquivo) {
    if (nomeDoArquivo == null || !nomeDoArquivo.toLowerCase().endsWith(EXTENSAO_MP3)) {
      return false;
    }

    if (bytes.length < 2) {
      return false;
    }

    int primeiro = bytes[0] & 0xFF; // Primeiro byte: == 0xFF
    int segundo = bytes[1] & 0xFF; // Segundo byte = 0xFF & 0xE0

    // Requires the sync bits: first byte FF and the top three bits of the second byte set. For
    // example, FB = 11111011 passes.
    if ((primeiro != 0xFF) || ((segundo & 0xE0) != 0xE0)) {
      return false;
    }

    // evita conflito com UTF-16 LE BOM (FF FE)
    if (segundo == BOM_UTF16_LE_SEGUNDO_BYTE) {
      return false;
    }

    // Example: second byte FB (251) gives versao (251>>3)&3 = 3 and camada (251>>1)&3 = 1, so it
    // is accepted.
    int versao = (segundo >> 3) & 0x03; // bits 4-3
    int camada = (segundo >> 1) & 0x03; // bits 2-1

    // verifica versão/camada reservada. Para garantir que é um MP3 válido.
    return (versao != VERSAO_RESERVADA && camada != CAMADA_RESERVADA);
  }

  private static String bytesToHex(byte[] bytes, int limit) {
    // Each byte becomes two uppercase hex digits, matching the uppercase magic strings. A byte of
    // -1 becomes "FF".
    StringBuilder sb = new StringBuilder(limit * 2);
    for (int i = 0; i < limit; i++) {
      sb.append(String.format("%02X", bytes[i]));
    }
    return sb.toString();
  }

  // Verifica se o arquivo tem possíveis marcadores de arquivos textuais.
  private static boolean isLikelyText(byte[] bytes) {
    // Only the first 1 KB is scanned. Bytes 0x00–0x08 mark the file as binary, and every byte from
    // 0x09 up, including 0x80–0xFF, counts as text.
    int len = Math.min(bytes.length, 1024);
    for (int i = 0; i < len; i++) {
      int ub = bytes[i] & 0xFF;
      // permite TAB, LF, CR e bytes a partir de 0x09.
      if (ub == 0) return false; // byte nulo -> binário
      if (ub < 9) return false;  // caracteres de controle não tabuláveis
    }
    return true;
  }

  @Override
  protected String getFormatoArquivo() {
    return "";
  }

  // Offset do magic, magic hex string, tipo
  private record Assinatura(int offset, String magic, String formato) {
  }

  /**
   * Offsets are in bytes and magic values are uppercase hex. Each signature must end within the
   * first 16 bytes.
   */
  private static final List<Assinatura> MAGIC_HEADERS = List.of(

    // Vídeos
    new Assinatura(0, "52494646", "AVI"),   // 'RIFF'
    new Assinatura(0, "41433130",
      "DWG"),  // 'AC10'
    new Assinatura(0, "000001B3", "MPEG/MPG"), // 00 00 01 B3
    new Assinatura(0, "000001BA", "MPEG/MPG"), // 00 00 01 BA

    // Imagens
    new Assinatura(0, "504A47", "PJG"), // 'PJG'
    // BMP - Mapa de Bits
    new Assinatura(0, "424D", "BMP"),
    // JPG/JPEG - Joint Photographic Experts Group
    new Assinatura(0, "FFD8FF", "JPG/JPEG"),
    // PNG - Portable Network Graphics
    new Assinatura(0, "89504E47", "PNG"),
    // GIF - Graphics Interchange Format
    new Assinatura(0, "47494638", "GIF"),

    // Compactados
    // ZIP
    new Assinatura(0, "504B0304", "ZIP"),
    // RTF - Rich Text Format
    new Assinatura(0, "7B5C72746631", "RTF"),
    // GZIP/TarGZ,
    new Assinatura(0, "1F8B", "GZ"),
    // RAR - Roshal Archive
    new Assinatura(0, "526172211A07", "RAR"),

    // Multimída/Streamming
    // OGG - contêiner Ogg ('OggS')
    new Assinatura(0, "4F676753", "OGG"),
    // MP4 - 'ftyp' no offset 4
    new Assinatura(4, "66747970", "MP4"),
    // MP3 - MPEG-1/2 Layer 3 com ID3 tag
    new Assinatura(0, "494433", "MP3") // MP3 com Tag ID3
  );
}
