/*
 * Validates spreadsheets by handing the bytes to the XLS or XLSX validator chosen from the
 * extension. It also supplies the swapped choice that ValidadorMsOffice tries when the first one
 * throws.
 */
package br.com.seltebex.tramitacaoprocesso.controller.validador.documentos;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class ValidadorMsExcel extends ValidadorMsOffice {

  private static final Logger log = LoggerFactory.getLogger(ValidadorMsExcel.class);

  private final ValidadorXls validadorXls;
  private final ValidadorXlsx validadorXlsx;

  @Override
  protected void validarFormatoOriginal(
    byte[] bytes,
    String nomeDoArquivo,
    String extensao
  )
    throws IOException {
    switch (extensao) {
      case "XLS" -> validadorXls.executarValidacao(bytes, nomeDoArquivo);
      case "XLSX" -> validadorXlsx.executarValidacao(bytes, nomeDoArquivo);
      default -> throw new IOException("Erro na extensão do arquivo.");
    }
  }

  @Override
  protected void validarArquivoComExtensaoInvertida(
    byte[] bytes,
    String nomeDoArquivo,
    String extensao
  )
    throws IOException {
    // Example: "planilha.xls" holding XLSX content fails validadorXls, then this runs
    // validadorXlsx on the same bytes; other extensions throw here as well.
    switch (extensao) {
      case "XLS" -> validadorXlsx.executarValidacao(bytes, nomeDoArquivo);
      case "XLSX" -> validadorXls.executarValidacao(bytes, nomeDoArquivo);
      default -> throw new IOException("Erro na extensão do arquivo.");
    }
  }
}
