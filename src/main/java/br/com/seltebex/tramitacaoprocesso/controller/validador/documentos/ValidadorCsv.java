package br.com.seltebex.tramitacaoprocesso.controller.validador.documentos;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Validador para arquivos CSV.
 * 
 * <p>Valida a estrutura CSV verificando colunas no cabeçalho e consistência
 * do número de colunas nas primeiras linhas.
 * 
 */
@Component
public class ValidadorCsv extends ValidadorDeDocumentosTemplate {

  private static final Logger log = LoggerFactory.getLogger(ValidadorCsv.class);
  /**
   * Only the header and up to nine following lines are read; the rest of the file is never
   * checked.
   */
  private static final int MAX_LINHAS_PARA_VALIDAR = 10; // Valida apenas primeiras linhas

  @Override
  protected void executarValidacao(final byte[] bytes, final String nomeDoArquivo)
      throws IOException {

    // Empty input is rejected before decoding, and this message is not wrapped as corrupted.
    if (bytes.length == 0) {
      throw new IOException("Arquivo CSV vazio");
    }

    validarEstruturaCsv(bytes);
  }

  @Override
  protected String getFormatoArquivo() {
    return "CSV";
  }

  /**
   * Valida a estrutura básica do CSV.
   * 
   * @param fileBytes o conteúdo do arquivo
   * @throws IOException se houver erro de validação
   */
  private void validarEstruturaCsv(final byte[] fileBytes) throws IOException {
    // Decoded as UTF-8; InputStreamReader replaces malformed bytes instead of throwing.
    try (final ByteArrayInputStream inputStream = new ByteArrayInputStream(fileBytes);
        final BufferedReader reader =
            new BufferedReader(
                new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {

      // Valida o cabeçalho
      final String primeiraLinha = reader.readLine();

      if (primeiraLinha == null || primeiraLinha.trim().isEmpty()) {
        throw new IOException("CSV sem conteúdo ou cabeçalho");
      }

      log.debug("CSV primeira linha: {} caracteres", primeiraLinha.length());

      // Detecta coluna do cabeçalho
      final String[] colunas = primeiraLinha.split(",");

      // A header made only of commas, e.g. ",,", splits to an empty array. Trailing empty fields
      // are dropped, so "a,b," counts 2 columns, while data rows keep them through limit -1.
      if (colunas.length == 0) {
        throw new IOException("CSV sem colunas identificáveis");
      }

      log.debug("CSV contém {} coluna(s) no cabeçalho", colunas.length);

      // Valida se podendo ser lidas ao menos as primeiras linhas
      validarLinhasDoConteudo(reader, colunas.length);

    } catch (final Exception e) {
      // Every failure, including the header checks above, is rewrapped as "Arquivo CSV corrompido"
      // with the cause kept.
      throw new IOException("Arquivo CSV corrompido: " + e.getMessage(), e);
    }
  }

  /**
   * Valida as primeiras linhas de conteúdo/dados do CSV.
   * 
   * @param reader o BufferedReader do arquivo
   * @param expectedColumns número esperado de colunas (baseado no cabeçalho)
   * @throws IOException se houver erro na leitura
   */
  private void validarLinhasDoConteudo(final BufferedReader reader, final int expectedColumns)
      throws IOException {
    String line;
    int linesRead = 1; // já foi lido o cabeçalho

    // linesRead counts physical lines including blanks. Commas are split literally with no quote
    // handling.
    while ((line = reader.readLine()) != null && linesRead < MAX_LINHAS_PARA_VALIDAR) {

      linesRead++;

      // Ignorar linhas vazias
      if (line.trim().isEmpty()) {
        continue;
      }

      // Validar numero de colunas.
      final String[] rowColumns = line.split(",", -1);

      // A column mismatch is only logged and never fails validation.
      if (rowColumns.length != expectedColumns) {
        log.warn("Linha {} tem {} colunas, esperado {}",
            linesRead, rowColumns.length, expectedColumns);
        // Não lançar exceção, apenas aviso
      }
    }

    log.debug("CSV validado: {} linhas lidas", linesRead);

    // Esperado ao menos header/cabeçalho e 1 linha de conteúdo
    if (linesRead == 1) {
      // Header-only files pass with only a warning. Blank lines also raise linesRead, so a header
      // followed by blank lines does not reach this.
      log.warn("CSV contém apenas cabeçalho, sem dados");
    }
  }
}
