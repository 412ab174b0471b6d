/*
 * Validates an uploaded file on the "fileUploadValidadorExecutor" pool by routing it to a
 * validator chosen by its detected format. configurarValidadores fills the format-to-validator map
 * once after injection. validarDocumento asks FormatoArquivoService for the format, getValidador
 * looks it up, and that validator's validar(MultipartFile) reads and checks the bytes. An
 * IOException becomes TramitacaoProcessoUnprocessableException naming the file.
 */
package br.com.seltebex.tramitacaoprocesso.controller.validador.documentos;

import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoUnprocessableException;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
@RequiredArgsConstructor
public class ValidadorDeDocumentosService {

  private static final Logger log = LoggerFactory.getLogger(ValidadorDeDocumentosService.class);

  private final Map<FormatoArquivo, ValidadorDeDocumentosTemplate> validadores = new HashMap<>();

  private final ValidadorPdf validadorPdf;
  /**
   * DOC and DOCX both map to ValidadorMsWord beans, which pick the parser from the file name's
   * extension, not from the map key.
   */
  private final ValidadorMsWord validadorDoc;
  private final ValidadorMsWord validadorDocx;
  private final ValidadorMsExcel validadorXls;
  private final ValidadorMsExcel validadorXlsx;
  private final ValidadorGenerico validadorGenerico;

  private final FormatoArquivoService formatoArquivoService;

  @PostConstruct
  public void configurarValidadores() {

    validadores.putAll(
      Map.ofEntries(
        Map.entry(FormatoArquivo.DOC, validadorDoc),
        Map.entry(FormatoArquivo.DOCX, validadorDocx),
        Map.entry(FormatoArquivo.PDF, validadorPdf),
        Map.entry(FormatoArquivo.XLS, validadorXls),
        Map.entry(FormatoArquivo.XLSX, validadorXlsx),
        Map.entry(FormatoArquivo.OUTROS, validadorGenerico)
      )
    );
  }

  /**
   * Returns true only when validation completes; failures are thrown, never reported as false, and
   * IllegalArgumentException from an empty upload is not caught here.
   */
  @Async("fileUploadValidadorExecutor")
  public CompletableFuture<Boolean> validarDocumento(MultipartFile arquivo) {
    try {
      FormatoArquivo formato = formatoArquivoService.identificar(arquivo);
      ValidadorDeDocumentosTemplate validador = getValidador(formato);
      validador.validar(arquivo);
      return CompletableFuture.completedFuture(true);
    } catch (IOException e) {
      String mensagemDeErro = "Arquivo corrompido: " + arquivo.getOriginalFilename();
      log.error(mensagemDeErro, e);
      throw new TramitacaoProcessoUnprocessableException(mensagemDeErro);
    }
  }

  private ValidadorDeDocumentosTemplate getValidador(FormatoArquivo formato) {

    ValidadorDeDocumentosTemplate validador = validadores.get(formato);

    // A format without an entry falls back to the OUTROS validator, so after configurarValidadores
    // this does not return null.
    if (validador == null) {

      validador = validadores.get(FormatoArquivo.OUTROS);
    }
    return validador;
  }
}
