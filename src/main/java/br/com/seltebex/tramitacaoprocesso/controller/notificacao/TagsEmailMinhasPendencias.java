/*
 * Lists the placeholder markers for the pending-items email, each wrapping its name in # signs.
 */
package br.com.seltebex.tramitacaoprocesso.controller.notificacao;

public enum TagsEmailMinhasPendencias {
    NOME("#NOME#"),
    NPROCESSOPENDENTE("#NPROCESSOPENDENTE#"),
    NPROCESSOPENDENTEATRASADO("#NPROCESSOPENDENTEATRASADO#"),
    PROCESSOLOCAL("#PROCESSOLOCAL#"),
    NDOCUMENTOSAGUARDANDOASSINATURA("#NDOCUMENTOSAGUARDANDOASSINATURA#"),
    NDOCUMENTOSCRIADOSAGUARDANDOASSINATURA("#NDOCUMENTOSCRIADOSAGUARDANDOASSINATURA#"),
    LINKACESSO("#LINKACESSO#"),
    NOMECLIENTE("#NOMECLIENTE#")
    ;

    private final String tag;

    TagsEmailMinhasPendencias(String tag) {
        this.tag = tag;
    }

    /**
     * Returns the declaration position, so inserting or reordering constants shifts every later
     * value, e.g. NOME is 0 and LINKACESSO is 6.
     */
    public int getOrdem() {
        return this.ordinal();
    }

    public String getTag() {
        return this.tag;
    }
}
