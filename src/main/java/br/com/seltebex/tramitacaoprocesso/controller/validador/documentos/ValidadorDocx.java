package br.com.seltebex.tramitacaoprocesso.controller.validador.documentos;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Only supplies the content check. The POI parse must succeed for the file to pass.
 */
@Component
public class ValidadorDocx extends ValidadorZipBased {

  private static final Logger log = LoggerFactory.getLogger(ValidadorDocx.class);

  @Override
  protected String getFormatoArquivo() {
    return "DOCX";
  }

  @Override
  protected void validarConteudo(final byte[] bytes) throws IOException {
    // Valida estrutura interna do DOCX usando Apache POI
    try (ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
         XWPFDocument documento = new XWPFDocument(inputStream)) {

      // Verifica propriedades básicas do documento
      if (documento.getProperties() == null) {
        // A document POI can open but without properties still counts as corrupt.
        throw new IOException("DOCX sem propriedades válidas");
      }
      // Tenta ler conteúdo básico
      List<XWPFParagraph> paragrafos = documento.getParagraphs();
      // Documento vazio é válido, mas deve ser parseável

      log.debug("DOCX contém {} parágrafos", paragrafos.size());

      // The result is discarded. Only the absence of an exception matters here.
      documento.getBodyElements();
      // Apenas verifica se consegue acessar o corpo

    } catch (IOException e) {
      // Only IOException is wrapped. Runtime exceptions from POI propagate unchanged.
      throw new IOException("Arquivo DOCX corrompido: " + e.getMessage(), e);
    }
  }
}
