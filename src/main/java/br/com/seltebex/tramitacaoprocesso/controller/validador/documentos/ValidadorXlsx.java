/*
 * Checks XLSX uploads in two steps. The inherited ZIP check runs first through ValidadorZipBased,
 * and then validarConteudo applies the shared workbook validation from ValidadorDePlanilha.
 */
package br.com.seltebex.tramitacaoprocesso.controller.validador.documentos;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ValidadorXlsx extends ValidadorZipBased implements ValidadorDePlanilha {

    private static final Logger log = LoggerFactory.getLogger(ValidadorXlsx.class);

    @Override
    protected String getFormatoArquivo() {
        return "XLSX";
    }

    @Override
    protected void validarConteudo(byte[] bytes) throws IOException {
        validarEstruturaDoWorkbook(bytes);
    }
}
