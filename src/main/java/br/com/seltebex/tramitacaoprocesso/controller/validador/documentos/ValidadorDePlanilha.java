package br.com.seltebex.tramitacaoprocesso.controller.validador.documentos;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Shared workbook check: parse the workbook, require at least one sheet, then touch the first
 * sheet and, for XLSX, the properties.
 */
public interface ValidadorDePlanilha {
  default void validarEstruturaDoWorkbook(byte[] bytes) throws IOException {
    // Valida estrutura interna do workbook (básica)
    try (ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        Workbook workbook = WorkbookFactory.create(inputStream)) {

      int numeroDePlanilhas = workbook.getNumberOfSheets();

      if (numeroDePlanilhas == 0) {
        throw new IOException("Workbook sem planilhas");
      }

      // Tenta acessar primeira planilha
      Sheet primeiraPlanilha = workbook.getSheetAt(0);

      if (primeiraPlanilha == null) {
        throw new IOException("Primeira planilha do Workbook é nula");
      }
      // Verifica se consegue ler propriedades básicas
      primeiraPlanilha.getPhysicalNumberOfRows();
      // vazia é OK, mas deve ser acessível

      // Para XLSX, valida propriedades do workbook
      if (workbook instanceof XSSFWorkbook) {
        XSSFWorkbook xlsxWorkbook = (XSSFWorkbook) workbook;
        // Tenta acessar propriedades do workbook
        xlsxWorkbook.getProperties();
      }
    } catch (Exception e) {
      // Every failure, including runtime exceptions from POI, is rethrown as IOException. Callers
      // therefore handle a single exception type.
      throw new IOException("Workbook corrompido: " + e.getMessage(), e);
    }
  }
}
