package br.com.seltebex.tramitacaoprocesso.controller.configuracao.etiqueta;

import br.com.seltebex.tramitacaoprocesso.model.configuracao.etiqueta.ModeloEtiqueta;

/**
 * Modelo e DPI efetivamente aplicados na geracao da etiqueta do cliente.
 *
 * @param modelo modelo de etiqueta aplicado
 * @param dpi    resolucao da impressora (DPI) aplicada na etiqueta
 */
public record ConfiguracaoEtiquetaAplicada(ModeloEtiqueta modelo, Integer dpi) {
}
