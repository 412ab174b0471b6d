/*
 * Validates Word uploads by handing the bytes to the DOC or DOCX validator chosen from the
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
public class ValidadorMsWord extends ValidadorMsOffice {

  private static final Logger log = LoggerFactory.getLogger(ValidadorMsWord.class);

  private final ValidadorDoc validadorDoc;
  private final ValidadorDocx validadorDocx;

  @Override
  protected void validarFormatoOriginal(
    byte[] bytes,
    String nomeDoArquivo,
    String extensao
  )
    throws IOException {
    switch (extensao) {
      case "DOC" -> validadorDoc.executarValidacao(bytes, nomeDoArquivo);
      case "DOCX" -> validadorDocx.executarValidacao(bytes, nomeDoArquivo);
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
    // Example: "contrato.docx" holding OLE2 content fails validadorDocx, then this runs
    // validadorDoc on the same bytes; other extensions throw again.
    switch (extensao) {
      case "DOC" -> validadorDocx.executarValidacao(bytes, nomeDoArquivo);
      case "DOCX" -> validadorDoc.executarValidacao(bytes, nomeDoArquivo);
      default -> throw new IOException("Erro na extensão do arquivo.");
    }
  }
}
