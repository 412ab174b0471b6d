/*
 * Carries one LocalVO and its EsMensagens between LocalControlador and the view, with value-based
 * equality over both fields.
 */
package br.com.seltebex.tramitacaoprocesso.controller.local;

import br.com.seltebex.utils.front.mensagem.EsMensagens;

public class LocalFormulario {
    /**
     * Both fields start non-null, so getLocal is usable on a freshly built form unless a setter
     * has passed null.
     */
    private LocalVO local = new LocalVO();
    private EsMensagens esMensagens = new EsMensagens();

    public LocalVO getLocal() {
        return this.local;
    }

    public EsMensagens getEsMensagens() {
        return this.esMensagens;
    }

    public void setLocal(final LocalVO local) {
        this.local = local;
    }

    public void setEsMensagens(final EsMensagens esMensagens) {
        this.esMensagens = esMensagens;
    }

    /**
     * Two forms are equal only when the other object accepts this one through canEqual and both
     * fields match, with null matching only null.
     */
    public boolean equals(final Object o) {
        if (o == this)
            return true;
        if (!(o instanceof LocalFormulario))
            return false;
        final LocalFormulario other = (LocalFormulario) o;
        if (!other.canEqual(this))
            return false;
        final Object this$local = this.getLocal();
        final Object other$local = other.getLocal();
        if (this$local == null ? other$local != null : !this$local.equals(other$local))
            return false;
        final Object this$esMensagens = this.getEsMensagens();
        final Object other$esMensagens = other.getEsMensagens();
        if (this$esMensagens == null ? other$esMensagens != null : !this$esMensagens.equals(other$esMensagens))
            return false;
        return true;
    }

    /**
     * Subclasses can override this to refuse equality with plain LocalFormulario instances, which
     * keeps equals symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof LocalFormulario;
    }

    /**
     * Each null field contributes 43. With both fields null the result is (1*59+43)*59+43 = 6061.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $local = this.getLocal();
        result = result * PRIME + ($local == null ? 43 : $local.hashCode());
        final Object $esMensagens = this.getEsMensagens();
        result = result * PRIME + ($esMensagens == null ? 43 : $esMensagens.hashCode());
        return result;
    }

    public String toString() {
        return "LocalFormulario(local=" + this.getLocal() + ", esMensagens=" + this.getEsMensagens() + ")";
    }
}
