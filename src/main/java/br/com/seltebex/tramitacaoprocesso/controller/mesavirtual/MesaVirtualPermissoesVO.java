/*
 * Lombok-built holder of a user's suplente-access flag and authority role, from which the methods
 * derive combined permission checks.
 */
package br.com.seltebex.tramitacaoprocesso.controller.mesavirtual;

import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class MesaVirtualPermissoesVO {

    private boolean permiteAcessoSuplente;
    private NivelDeAutoridadePapel papelUsuario;

    public boolean permiteAcessoSuplenteOuEhUsuarioAdministrador() {
        return permiteAcessoSuplente || ehAdministrador();
    }

    public boolean somenteResponsavel() {
        return !permiteAcessoSuplente;
    }

    public boolean ehAdministrador() {
        // ADMINISTRADOR and ADMINISTRADOR_SELTEBEX both count as administrator; papelUsuario must
        // be set, because equals is called on it.
        return papelUsuario.equals(NivelDeAutoridadePapel.ADMINISTRADOR)
                || papelUsuario.equals(NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX);
    }
}
