/*
 * Logged-in endpoint under /documentacao that returns one documentation entry by id through
 * DocumentacaoControlador.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.documentacao.DocumentacaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.documentacao.DocumentacaoVO;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Unlike the other view classes, this one does not extend TramitacaoProcessoBaseRest and has no
 * request field.
 */
@RestController
@RequestMapping(value = "/documentacao")
public class TramitacaoProcessoDocumentacaoRest {

    /**
     * The session is field-injected by Spring and handed to the controller on each call.
     */
    @Autowired
    private TramitacaoProcessoSessaoJwt sessaoJwt;

    @RequerPermissao(permissao = NivelPermissao.LOGADO)
    @GetMapping("/{id}")
    public DocumentacaoVO documentacao(@PathVariable("id") UUID idDocumentacao) {
        // A new controller is built for each request around the injected session.
        return new DocumentacaoControlador(sessaoJwt).buscar(idDocumentacao);
    }

}
