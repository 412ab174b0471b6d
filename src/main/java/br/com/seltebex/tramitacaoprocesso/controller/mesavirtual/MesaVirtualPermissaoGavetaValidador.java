/*
 * Spring service that checks access to a MesaVirtualGavetaModel against the user id held by the
 * injected JWT session. A gaveta not marked particular always passes, a particular one passes only
 * when the session user is its creator, and every other case raises
 * TramitacaoProcessoUnprocessableException.
 */
package br.com.seltebex.tramitacaoprocesso.controller.mesavirtual;

import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.MesaVirtualGavetaModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoUnprocessableException;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class MesaVirtualPermissaoGavetaValidador {

    private final TramitacaoProcessoSessaoJwt sessaoJwt;

    public void validarAcessoGaveta(MesaVirtualGavetaModel gaveta)
            throws TramitacaoProcessoUnprocessableException {
        if (!gavetaParticular(gaveta)) {
            return;
        }
        if (usuarioLogadoEhCriadorGaveta(gaveta)) {
            return;
        }
        throw new TramitacaoProcessoUnprocessableException("Acesso negado ao documento particular.");
    }

    private boolean usuarioLogadoEhCriadorGaveta(MesaVirtualGavetaModel gaveta) {
        // Equality is called on the session id, so a null creator id gives false and a particular
        // gaveta is refused.
        return sessaoJwt.getIdUsuario().equals(gaveta.getIdUsuarioCriador());
    }

    private boolean gavetaParticular(MesaVirtualGavetaModel gaveta) {
        // Boolean.TRUE.equals treats a null particular flag as not particular, so such a gaveta is
        // open to everyone.
        return Boolean.TRUE.equals(gaveta.getParticular());
    }
}
