/*
 * Indexes every ProcessoOcorrenciaService bean by its getTipo key and returns the one that matches
 * a requested ordering.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta;

import br.com.seltebex.tramitacaoprocesso.model.processo.OrdenacaoAnexosFicha;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Factory para implementar a estrategia da ordenação dos anexos na ficha de processos
 */
@Component
public class ProcessoOcorrenciaServiceFactory {

    private final Map<OrdenacaoAnexosFicha, ProcessoOcorrenciaService> tipos;

    public ProcessoOcorrenciaServiceFactory(List<ProcessoOcorrenciaService> services) {
        // Collectors.toMap throws IllegalStateException when two services report the same key, so
        // construction fails on duplicates.
        this.tipos = services.stream().collect(Collectors.toMap(ProcessoOcorrenciaService::getTipo, Function.identity()));
    }

    public ProcessoOcorrenciaService getService(OrdenacaoAnexosFicha tipo) {
        // Returns null when no service is registered for tipo.
        return tipos.getOrDefault(tipo, tipos.get(tipo));
    }
}
