/*
 * Levels a share row can target. ResolvedorAcessoDocumento weights DOCUMENTO highest and GAVETA
 * lowest.
 */
package br.com.seltebex.tramitacaoprocesso.model.documentocompartilhado;

public enum NivelCompartilhamento {
    GAVETA,
    PASTA,
    DOCUMENTO
}
