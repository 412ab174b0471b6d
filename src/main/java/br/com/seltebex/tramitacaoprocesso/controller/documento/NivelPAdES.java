package br.com.seltebex.tramitacaoprocesso.controller.documento;

import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;

/**
 * Niveis possiveis da assinatura PAdES. O campo {@code implementado} registra o
 * que o sistema efetivamente suporta: apenas {@link #N} e {@link #B}. Niveis com
 * carimbo de tempo (T, LT, LTA) exigem uma Autoridade Certificadora do Tempo (TSA).
 */
public enum NivelPAdES {
    /**
     * Only N and B are marked implemented. Changing this flag is what lets validarImplementado
     * accept a level.
     */
    N("Nenhum", true),
    B("PAdES-B", true),
    T("PAdES-T", false),
    LT("PAdES-LT", false),
    LTA("PAdES-LTA", false);
    private final String descricao;
    private final boolean implementado;
    NivelPAdES(String descricao, boolean implementado) {
        this.descricao = descricao;
        this.implementado = implementado;
    }

    public String descricao() {
        return descricao;
    }

    public boolean isImplementado() {
        return implementado;
    }

    /**
     * Rejeita uma solicitacao de assinatura sem nivel informado ou cujo nivel
     * ainda nao e implementado.
     */
    public static void validarImplementado(NivelPAdES nivel) {
        // Null is checked first, since the next line would dereference it.
        if (nivel == null)
            throw new TramitacaoProcessoBusinessException("Nivel PAdES nao informado para a assinatura.");
        if (!nivel.isImplementado())
            throw new TramitacaoProcessoBusinessException("O nivel " + nivel.descricao()
                + " nao esta disponivel neste sistema. Ele exige carimbo de tempo de uma Autoridade Certificadora"
                + " do Tempo (TSA), ainda nao contratada. Utilize PAdES-B.");
    }
}
