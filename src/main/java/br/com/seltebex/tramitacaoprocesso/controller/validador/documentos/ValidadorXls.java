/*
 * Registers the XLS format as a Spring component. It hands the raw bytes straight to
 * validarEstruturaDoWorkbook from ValidadorDePlanilha, with no ZIP check beforehand.
 */
package br.com.seltebex.tramitacaoprocesso.controller.validador.documentos;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ValidadorXls extends ValidadorDeDocumentosTemplate implements ValidadorDePlanilha {

    private static final Logger log = LoggerFactory.getLogger(ValidadorXls.class);

    @Override
    protected void executarValidacao(byte[] bytes, String nomeDoArquivo) throws IOException {
        validarEstruturaDoWorkbook(bytes);
    }

    @Override
    protected String getFormatoArquivo() {
        return "XLS";
    }
}
