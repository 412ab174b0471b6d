/*
 * Checks that bytes look like an OLE2 compound file, the container of legacy Word documents,
 * without parsing the document itself. executarValidacao rejects anything under 512 bytes, then
 * reads the 512-byte header and checks its byte-order mark and sector-size shift. Each failure is
 * an IOException.
 */
package br.com.seltebex.tramitacaoprocesso.controller.validador.documentos;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ValidadorDoc extends ValidadorDeDocumentosTemplate {

  private static final Logger log = LoggerFactory.getLogger(ValidadorDoc.class);

  /**
   * Equal to the header length, so passing this check lets readOleHeader fill its whole buffer
   * from the byte array.
   */
  private static final int MIN_DOC_SIZE = 512; // Tamanho mínimo razoável para DOC

  // Header OLE2 do DOC
  private static final int BYTE_ORDER_REFERENCIA = 0xFFFE;

  // Valores válidos para sector size shift no header OLE2
  private static final int MIN_SECTOR_SHIFT = 9;  // 512 bytes
  /**
   * The shift is a power of two: 1 << 9 = 512 and 1 << 12 = 4096 bytes per sector, and values
   * outside 9..12 are rejected.
   */
  private static final int MAX_SECTOR_SHIFT = 12; // 4096 bytes

  @Override
  protected void executarValidacao(final byte[] arquivoBytes, final String nomeDoArquivo)
    throws IOException {
    // Valida tamanho mínimo
    validateMinimumSize(arquivoBytes);

    // Valida estrutura OLE2 básica
    validateOleStructure(arquivoBytes);
  }

  @Override
  protected String getFormatoArquivo() {
    return "DOC";
  }

  private void validateMinimumSize(byte[] arquivoBytes) throws IOException {
    if (arquivoBytes.length < MIN_DOC_SIZE) {
      throw new IOException(
        "Arquivo DOC muito pequeno - possivelmente corrompido");
    }
  }

  private void validateOleStructure(byte[] arquivoBytes) throws IOException {
    try (ByteArrayInputStream inputStream = new ByteArrayInputStream(
      arquivoBytes)) {
      // Lê header OLE2 (512 bytes)
      byte[] header = readOleHeader(inputStream);

      // Valida byte order
      validarByteOrder(header);

      // Valida sector size
      validateSectorSize(header);

      log.debug("DOC: Header OLE2 válido");

    } catch (IOException e) {
      // Re-wraps header errors with an OLE2 prefix, e.g. "Estrutura OLE2 corrompida: Byte order
      // inválido no header OLE2".
      throw new IOException("Estrutura OLE2 corrompida: " + e.getMessage(), e);
    }
  }

  private byte[] readOleHeader(ByteArrayInputStream inputStream) throws IOException {
    byte[] header = new byte[512];
    int bytesRead = inputStream.read(header);

    if (bytesRead < 512) {
      throw new IOException("Não foi possível ler header OLE2 completo");
    }
    return header;
  }

  private void validarByteOrder(byte[] header) throws IOException {
    // byte order (posições 28-29, little endian)
    int byteOrder = (header[29] & 0xFF) << 8 | (header[28] & 0xFF);
    // Bytes 28-29 are little-endian: header[28] = 0xFE and header[29] = 0xFF give (0xFF << 8) |
    // 0xFE = 0xFFFE, the only accepted value.
    if (byteOrder != BYTE_ORDER_REFERENCIA) {
      throw new IOException("Byte order inválido no header OLE2");
    }
  }

  private void validateSectorSize(byte[] header) throws IOException {
    // sector size (posições 30-31, little endian)
    int sectorShift = (header[31] & 0xFF) << 8 | (header[30] & 0xFF);

    // Example: header[30] = 0x09 and header[31] = 0x00 give shift 9 and pass, while 0x0D would
    // give 13 and fail.
    if (sectorShift < MIN_SECTOR_SHIFT || sectorShift > MAX_SECTOR_SHIFT) {
      throw new IOException("Tamanho de setor inválido no header OLE2");
    }
  }
}
