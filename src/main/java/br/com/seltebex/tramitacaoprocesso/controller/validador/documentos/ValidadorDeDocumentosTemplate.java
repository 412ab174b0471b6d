/*
 * Template for the per-format validators. The public validar methods handle the empty check, byte
 * extraction and logging. They then hand the bytes and a file name to the subclass's
 * executarValidacao, which reports a bad file by throwing IOException. getFormatoArquivo only
 * labels the log lines.
 */
package br.com.seltebex.tramitacaoprocesso.controller.validador.documentos;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

public abstract class ValidadorDeDocumentosTemplate {

  private static final Logger log = LoggerFactory.getLogger(ValidadorDeDocumentosTemplate.class);

  /**
   * Skips the empty check and passes the fixed name "arquivo.pdf", so subclasses that read the
   * name see a PDF extension.
   */
  public void validar(byte[] arquivoBytes) throws IOException {

    String nomeDoArquivo = "arquivo.pdf";
    executarValidacao(arquivoBytes, nomeDoArquivo);

    log.info("{} validado com sucesso: {}", getFormatoArquivo(), nomeDoArquivo);
  }

  /**
   * The emptiness check runs before getBytes, so a null or empty upload fails with
   * IllegalArgumentException, not IOException.
   */
  public void validar(MultipartFile arquivo) throws IOException {
    validarArquivoNaoVazio(arquivo);

    String nomeDoArquivo = arquivo.getOriginalFilename();

    log.info(" Iniciando validação {}: {}", getFormatoArquivo(), nomeDoArquivo);

    byte[] bytes = arquivo.getBytes();
    executarValidacao(bytes, nomeDoArquivo);

    log.info("{} validado com sucesso: {}", getFormatoArquivo(), nomeDoArquivo);
  }

  protected abstract void executarValidacao(byte[] arquivoBytes, String nomeDoArquivo)
    throws IOException;

  protected abstract String getFormatoArquivo();

  protected void validarArquivoNaoVazio(MultipartFile arquivo) {
    if (arquivo == null || arquivo.isEmpty()) {
      throw new IllegalArgumentException("Arquivo não pode ser nulo ou vazio.");
    }
  }

  /**
   * ISO-8859-1 maps each byte to one char, so the result has exactly length chars; the UTF-8
   * variant below may yield fewer.
   */
  protected String bytesToString(byte[] bytes, int offset, int length) {
    return new String(bytes, offset, length, StandardCharsets.ISO_8859_1);
  }

  protected String bytesToUtf8String(byte[] bytes, int offset, int length) {
    return new String(bytes, offset, length, StandardCharsets.UTF_8);
  }
}
