/*
 * Registers one named Spring Executor bean so that asynchronous document validation runs on its
 * own threads, apart from request threads.
 */
package br.com.seltebex.tramitacaoprocesso.controller.validador.documentos;

import java.util.concurrent.Executor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * The executor that ValidadorDeDocumentosService.validarDocumento runs on
 * (@Async("fileUploadValidadorExecutor")).
 */
@Configuration
public class ValidadorDocumentosExecutorConfig {

  @Bean(name = "fileUploadValidadorExecutor")
  Executor fileUploadValidadorExecutor() {
    // No pool sizes are set, so Spring's defaults apply: one core thread and an unbounded queue.
    // Validations therefore run one at a time, in order of submission.
    final ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
    // Threads are named "validador-documento-1", "-2", and so on, which makes them easy to spot in
    // thread dumps.
    executor.setThreadNamePrefix("validador-documento-");
    // Creates the underlying pool now. The executor rejects tasks until it has been initialized.
    executor.initialize();
    return executor;
  }
}
