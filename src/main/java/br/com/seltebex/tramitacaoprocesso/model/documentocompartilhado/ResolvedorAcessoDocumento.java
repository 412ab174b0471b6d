/*
 * Picks, from a list of share rows, the single row that decides access, and returns its
 * TipoAcesso. It drops null and logically deleted rows, then takes the maximum under PRECEDENCIA:
 * level weight first, then creation time.
 */
package br.com.seltebex.tramitacaoprocesso.model.documentocompartilhado;

import java.util.Comparator;
import java.util.List;

public class ResolvedorAcessoDocumento {
    // O nível mais específico prevalece; no empate, vence o compartilhamento criado por último.
    private static final Comparator<DocumentoCompartilhadoModel> PRECEDENCIA =
            Comparator.<DocumentoCompartilhadoModel>comparingInt(ResolvedorAcessoDocumento::pesoDoNivel)
                    .thenComparing(
                            DocumentoCompartilhadoModel::getDataCriacao,
                            Comparator.nullsFirst(Comparator.naturalOrder())
                    );

    /**
     * A null nivel counts as DOCUMENTO through nivelEfetivo and gets weight 3. The default branch
     * covers GAVETA.
     */
    private static int pesoDoNivel(DocumentoCompartilhadoModel dc) {
        return switch (dc.nivelEfetivo()) {
            case DOCUMENTO -> 3;
            case PASTA -> 2;
            default -> 1;
        };
    }

    /**
     * Returns null for a null or empty list, and also when every entry is null or deleted.
     */
    public DocumentoCompartilhadoModel resolver(List<DocumentoCompartilhadoModel> compartilhamentos) {
        if (compartilhamentos == null || compartilhamentos.isEmpty()) {
            return null;
        }
        return compartilhamentos.stream()
                .filter(dc -> dc != null && dc.getDataExclusao() == null)
                .max(PRECEDENCIA)
                .orElse(null);
    }

    /**
     * Returns null when resolver finds no winning row.
     */
    public TipoAcesso tipoAcessoDe(List<DocumentoCompartilhadoModel> compartilhamentos) {
        DocumentoCompartilhadoModel vencedor = resolver(compartilhamentos);
        return vencedor == null ? null : vencedor.getTipoAcesso();
    }
}
