/*
 * Indexes every injected MergerFichaPdfService by its getTipo so callers can pick the
 * implementation for an attachment ordering.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta;

import br.com.seltebex.tramitacaoprocesso.model.processo.OrdenacaoAnexosFicha;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class MergerFichaPdfServiceFactory {

    private final Map<OrdenacaoAnexosFicha, MergerFichaPdfService> tipos;

    public MergerFichaPdfServiceFactory(List<MergerFichaPdfService> services) {
        // toMap throws IllegalStateException if two services report the same tipo.
        this.tipos = services.stream().collect(Collectors.toMap(MergerFichaPdfService::getTipo, Function.identity()));
    }

    public MergerFichaPdfService getService(OrdenacaoAnexosFicha tipo) {
        // An unmapped tipo returns null.
        return tipos.getOrDefault(tipo, tipos.get(tipo));
    }
}
