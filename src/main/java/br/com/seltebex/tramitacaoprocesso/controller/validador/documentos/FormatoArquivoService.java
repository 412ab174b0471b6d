/*
 * Determines the FormatoArquivo of an uploaded file. The extension must first be among the allowed
 * formats from TipoArquivoControlador. pdf and archive extensions are answered from the name
 * alone. Anything else has its first 64 bytes matched as hex against each format's signature. The
 * format named by the extension is preferred when its signature equals the matched one, and a
 * ZIPBASED result is refined by reading the entry names inside the archive.
 */
package br.com.seltebex.tramitacaoprocesso.controller.validador.documentos;

import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.arquivo.TipoArquivoControlador;
import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class FormatoArquivoService {

  private static final Logger log = LoggerFactory.getLogger(FormatoArquivoService.class);
  private final TipoArquivoControlador tipoArquivoControlador;
  private static final String EXTENSAO_COMPOSTA_TAR_GZ = "tar.gz";
  /**
   * Archive extensions are classified as OUTROS without being opened; tar.gz is the single
   * compound value that getExtensao produces.
   */
  private static final Set<String> EXTENSOES_DE_CONTAINER =
      Set.of("zip", "rar", "tar.gz");

  /**
   * A null file or a disallowed extension throws IllegalArgumentException, and a pdf extension
   * returns PDF without its bytes being checked.
   */
  public FormatoArquivo identificar(final MultipartFile arquivo) throws IOException {
    if (arquivo == null) {
      throw new IllegalArgumentException("Arquivo não encontrado.");
    }
    // Validate if its on the permited list of formats
    final var formato = validarExtensaoPermitida(arquivo.getOriginalFilename());

    // If its PDF than return PDF without further validations
    if (formato.equals("pdf")) {
      return FormatoArquivo.PDF;
    }

    // If its a container like ZIP or RAR considers it OUTROS and don't get deeper
    if (EXTENSOES_DE_CONTAINER.contains(formato)) {
      return FormatoArquivo.OUTROS;
    }

    // Keep trying to identify file format based on file contents
    return identificar(arquivo.getBytes(), arquivo.getOriginalFilename());
  }

  /**
   * The signature wins over the name, which decides only when no signature matches or when the
   * name's format shares the matched signature (XLS and DOC, for example).
   */
  public FormatoArquivo identificar(final byte[] bytes, final String nomeArquivo) {
    // Validate
    if (bytes == null || bytes.length == 0) {
      throw new IllegalArgumentException("Arquivo em branco.");
    }

    // Get hex from beggining of file (Magic Numbers)
    final String hex = bytesToHex(bytes, Math.min(bytes.length, 64));

    // Try to find by magicHex, falling back to the file name
    final FormatoArquivo formatoPorNome = getByNomeArquivo(nomeArquivo);
    // Example: report.xls with bytes D0CF11E0 first matches DOC, but XLS has an equal signature
    // map, so XLS is kept. A .doc name with bytes 25504446 returns PDF because the maps differ.
    // Bytes that match no signature fall back to the name's format.
    FormatoArquivo formato = getByMagicHex(hex)
        .map(f -> f.getMagicHex().equals(formatoPorNome.getMagicHex()) ? formatoPorNome : f)
        .orElse(formatoPorNome);

    return getEspecificoSeZipBased(formato, bytes);
  }

  private String validarExtensaoPermitida(final String nomeDoArquivo) {
    // On a match, the lowercased option text, that is the file's extension, is returned; no match
    // throws IllegalArgumentException.
    List<OpcaoParaSelect> formatos = tipoArquivoControlador.listarFormatoArquivo();
    return formatos.stream()
        .map(OpcaoParaSelect::getTexto)
        .map(String::toLowerCase)
        .filter(ext -> ext.equals(getExtensao(nomeDoArquivo)))
        .findAny()
        .orElseThrow(() -> new IllegalArgumentException("Formato de arquivo não permitido."));

  }

  private FormatoArquivo getEspecificoSeZipBased(final FormatoArquivo formato,
      final byte[] bytes) {

    // Only ZIP based files need inspection
    if (!formato.equals(FormatoArquivo.ZIPBASED)) {
      return formato;
    }

    // Erro de leitura não interrompe o fluxo principal
    try (var bis = new ByteArrayInputStream(bytes);
        var zis = new ZipInputStream(bis)) {
      ZipEntry entry;
      // Entries are read in archive order, stopping at the first recognised prefix: word/ gives
      // DOCX, xl/ gives XLSX, and ppt/ or META-INF/ give OUTROS.
      while ((entry = zis.getNextEntry()) != null) {
        String name = entry.getName();
        if (name.startsWith("word/")) {
          return FormatoArquivo.DOCX;
        }
        if (name.startsWith("xl/")) {
          return FormatoArquivo.XLSX;
        }
        if (name.startsWith("ppt/")) {
          return FormatoArquivo.OUTROS;
        }
        if (name.startsWith("META-INF/")) {
          return FormatoArquivo.OUTROS;
        }
      }
    } catch (IOException e) {
      log.error("Erro ao ler arquivo ZIP based.");
    }

    // Reached after a logged read error or when no entry prefix was recognised.
    return FormatoArquivo.ZIPBASED;
  }

  private Optional<FormatoArquivo> getByMagicHex(final String magicHex) {

    // OUTROS has no signature and is skipped; the first format in declaration order whose every
    // offset matches wins.
    final Optional<FormatoArquivo> getB = Arrays.stream(FormatoArquivo.values())
        .filter(f -> !f.getMagicHex().isEmpty())
        .filter(f -> f.getMagicHex().entrySet().stream()
            .allMatch(e -> {
              // Each byte is two hex characters, so offset 0 with 504B0304 compares characters 0
              // to 8. A signature reaching past the available hex, as in a 3-byte file, does not
              // match.
              final int offset = e.getKey(), end = offset * 2 + e.getValue().length();
              if (end > magicHex.length()) {
                return false;
              }
              final String slice = magicHex.substring(offset * 2, end);
              return slice.equalsIgnoreCase(e.getValue());
            }))
        .findFirst();

    return getB;
  }

  private FormatoArquivo getByNomeArquivo(final String nomeDoArquivo) {
    final String ext = getExtensao(nomeDoArquivo);
    // The first format in declaration order that lists the extension wins, so docx, xlsx, odt and
    // ods resolve to ZIPBASED; unknown extensions give OUTROS.
    return Arrays.stream(FormatoArquivo.values())
        .filter(f -> Arrays.stream(f.getExtensoes()).anyMatch(ext::equalsIgnoreCase))
        .findFirst()
        .orElse(FormatoArquivo.OUTROS);
  }

  /**
   * A null name, or a name without a dot, gives an empty extension, and a .tar.gz ending gives
   * tar.gz. Example: Relatorio.Final.PDF gives pdf.
   */
  public String getExtensao(final String nomeDoArquivo) {
    final String nome =
        Optional.ofNullable(nomeDoArquivo).map(String::toLowerCase).orElse("");
    if (nome.endsWith("." + EXTENSAO_COMPOSTA_TAR_GZ)) {
      return EXTENSAO_COMPOSTA_TAR_GZ;
    }
    return nome.contains(".") ? nome.substring(nome.lastIndexOf('.') + 1) : "";
  }

  private String bytesToHex(final byte[] bytes, final int limit) {
    return IntStream.range(0, Math.min(bytes.length, limit))
        .mapToObj(i -> String.format("%02X", bytes[i]))
        .collect(Collectors.joining());
  }
  
  public FormatoArquivoService(
      final TipoArquivoControlador tipoArquivoControlador) {
    this.tipoArquivoControlador = tipoArquivoControlador;
  }


}
