/*
 * Base for the Word and Excel validators that accepts content matching either the declared
 * extension or its sibling format. executarValidacao tries validarFormatoOriginal first. On
 * IOException it logs and calls validarArquivoComExtensaoInvertida, whose own IOException reaches
 * the caller.
 */
package br.com.seltebex.tramitacaoprocesso.controller.validador.documentos;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ValidadorMsOffice extends ValidadorDeDocumentosTemplate {

  private static final Logger log = LoggerFactory.getLogger(ValidadorMsOffice.class);

  protected abstract void validarFormatoOriginal(
    byte[] bytes,
    String nomeDoArquivo,
    String extensao
  )
    throws IOException;

  protected abstract void validarArquivoComExtensaoInvertida(
    byte[] bytes,
    String nomeDoArquivo,
    String extensao
  )
    throws IOException;

  @Override
  protected void executarValidacao(final byte[] bytes, final String nomeDoArquivo)
    throws IOException {
    // Extensão declarada no nome do arquivo, em maiúsculas
    String extensao = nomeDoArquivo.substring(
      nomeDoArquivo.lastIndexOf(".") + 1
    ).toUpperCase();

    // The extension is taken after the last dot: "relatorio.final.docx" gives "DOCX". A name with
    // no dot yields the whole name upper-cased, which both subclass switches reject.
    try {
      // extensão original
      validarFormatoOriginal(bytes, nomeDoArquivo, extensao);
    } catch (IOException e) {
      // segunda tentativa: inverter entre DOC/DOCX ou XLS/XLSX
      log.error("Erro no formato declarado. Tentando formato alternativo.", e);
      validarArquivoComExtensaoInvertida(bytes, nomeDoArquivo, extensao);
    }
  }

  @Override
  protected String getFormatoArquivo() {
    return "";
  }
}
