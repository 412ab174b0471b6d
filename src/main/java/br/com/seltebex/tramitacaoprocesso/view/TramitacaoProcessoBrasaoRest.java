/*
 * Exposes /brasao for uploading and fetching a brasao. Both operations go through a
 * BrasaoControlador built on each call from the inherited JWT session. It also inherits the
 * /alterar and /inserir-excluir permission probes.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.brasao.BrasaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.brasao.BrasaoFormulario;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/brasao")
public class TramitacaoProcessoBrasaoRest extends TramitacaoProcessoBaseRest {

    public TramitacaoProcessoBrasaoRest() {
        // This string becomes nomeClassView, the name the inherited permission probes check
        // against.
        super("TramitacaoProcessoBrasaoRest");
    }

    /**
     * Uploading is annotated with the highest permission level, while reading below only needs
     * LOGADO_PODE_LER.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    @PostMapping
    public BrasaoFormulario uploadBrasao(@RequestBody BrasaoFormulario formulario) {
        return new BrasaoControlador(sessaoJwt).cadastrarBrasao(formulario);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping
    public BrasaoFormulario buscarBrasao() {
        // No identifier comes from the request, so the controller resolves which brasao to return
        // from the session it was given.
        return new BrasaoControlador(sessaoJwt).buscarBrasaoPorIdCliente();
    }
}
