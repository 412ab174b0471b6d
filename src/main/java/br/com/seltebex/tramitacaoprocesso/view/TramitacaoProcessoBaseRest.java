/*
 * Base class for the REST controllers in this package. Each subclass passes its own name to the
 * constructor, and that name is stored for permission checks. The two inherited GET endpoints
 * build a PermissaoControlador from the injected JWT session, then ask whether the current user
 * holds a stricter level for that name.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.permissao.PermissaoControlador;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;

public class TramitacaoProcessoBaseRest {
    @Autowired
    protected TramitacaoProcessoSessaoJwt sessaoJwt;

    @Autowired
    protected HttpServletRequest request;

    /**
     * Passed unchanged as the view name to every permission check in this class.
     */
    private String nomeClassView;

    public TramitacaoProcessoBaseRest(String nomeClassView) {
        this.nomeClassView = nomeClassView;
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/alterar")
    public boolean podeAlterar() {
        // Read access is enough to call this endpoint, but the boolean reports whether the user
        // also holds alter rights. Each call builds a new controller.
        return new PermissaoControlador(sessaoJwt).verificarPermissaoUsuario(
                nomeClassView, request, NivelPermissao.LOGADO_PODE_LER_ALTERAR);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/inserir-excluir")
    public boolean podeInserirExcluir() {
        // The same check as podeAlterar, but against the full level that adds insert and delete.
        return new PermissaoControlador(sessaoJwt).verificarPermissaoUsuario(
                nomeClassView, request, NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR);
    }

}
