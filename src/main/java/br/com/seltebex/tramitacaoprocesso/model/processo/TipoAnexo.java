/*
 * Attachment types with a label and an explicit sort order, plus a lookup from label text back to
 * that order.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

public enum TipoAnexo {

    FORMULARIO("Formulário", 0),
    DOCUMENTO("Documento", 1),
    DOC_DA_MESA("DOCUMENTO ENCAMINHADO DA MESA VIRTUAL", 2);

    private final String descricao;
    private final int ordem;
    private static final Map<String, Integer> MAP_ORDEM_TIPO_ANEXO;

    static {
        // Built once at class load, after every constant exists. Collectors.toMap throws on
        // duplicate keys, so two types sharing a descricao would make class initialization fail.
        MAP_ORDEM_TIPO_ANEXO = Collections.unmodifiableMap(Arrays.stream(TipoAnexo.values())
                .collect(Collectors.toMap(TipoAnexo::getDescricao, tipo -> tipo.ordem)));
    }

    private TipoAnexo(String descricao, int ordem) {
        this.descricao = descricao;
        this.ordem = ordem;
    }

    public String getDescricao() {
        return this.descricao;
    }

    public int getOrdem() {
        return this.ordem;
    }

    public static int getOrdemPorDescricao(String description) {
        // Exact, case-sensitive match, and an unknown label returns Integer.MAX_VALUE so it sorts
        // after every known type: "Documento" gives 1, "documento" gives MAX_VALUE.
        return MAP_ORDEM_TIPO_ANEXO.getOrDefault(description, Integer.MAX_VALUE);
    }
}
