/*
 * Exposes one integration endpoint that opens a process by handing the posted form, an entity code
 * and an access key taken from the path to AberturaProcessoControlador, returning the controller's
 * response as is.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.tramitacaoprocesso.controller.processo.abertura.AberturaProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.abertura.AberturaProcessoFormulario;

import java.util.UUID;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("integracao/abertura-processo")
public class TramitacaoProcessoAberturaProcessoIntegracaoRest extends TramitacaoProcessoBaseRest {
    public TramitacaoProcessoAberturaProcessoIntegracaoRest() {
        // The base class receives this class's simple name.
        super(TramitacaoProcessoAberturaProcessoIntegracaoRest.class.getSimpleName());
    }

    /**
     * The path segment is bound as a UUID, so a malformed key fails binding before this method
     * runs; codEntidade has no annotation and is read as an optional request parameter.
     */
    @AcessoPublico
    @PostMapping("/{chaveAcesso}")
    public ResponseEntity<AberturaProcessoFormulario> cadastrar(@RequestPart AberturaProcessoFormulario documento, Integer codEntidade,
        @PathVariable("chaveAcesso") UUID chaveAcesso) {
        // The second controller argument is always null on this route.
        return new AberturaProcessoControlador(sessaoJwt).cadastrar(documento, null, codEntidade, chaveAcesso);
    }
}
