/*
 * Endpoints under /adicional-tela-web for a client's screen add-on record: reading the client tied
 * to the session, fetching the add-on by client id, creating it and updating it. The read
 * endpoints need read permission, creation needs the full insert-and-delete level, and update
 * needs the alter level. Each request builds its own AdicionalTelaWebControlador from the
 * inherited sessaoJwt.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.autorizacao.util.jwt.TokenServico;
import br.com.seltebex.tramitacaoprocesso.controller.adicional.tela.web.AdicionalTelaWebControlador;
import br.com.seltebex.tramitacaoprocesso.controller.adicional.tela.web.AdicionalTelaWebFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.UUID;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/adicional-tela-web")
public class TramitacaoProcessoAdicionalTelaWebRest extends TramitacaoProcessoBaseRest {

    public TramitacaoProcessoAdicionalTelaWebRest() {
        super("TramitacaoProcessoAdicionalTelaWebRest");
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/recuperar-cliente")
    public String getCliente() {
        // The client id comes from the session's entry for TRAMITACAO_PROCESSO, not from the
        // request. The raw token string is taken from the request and given to ContaControlador
        // with that id.
        String tokenJwt = TokenServico.getTokenString(request);
        return new ContaControlador().obterCliente(sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO).toString(), tokenJwt);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/{idCliente}")
    public AdicionalTelaWebFormulario getAdicionalTelaWeb(@PathVariable("idCliente") UUID idCliente) {
        return new AdicionalTelaWebControlador(sessaoJwt).buscar(idCliente);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    @PostMapping
    public EsMensagens cadastrar(@RequestBody AdicionalTelaWebFormulario formulario) {
        return new AdicionalTelaWebControlador(sessaoJwt).cadastrar(formulario);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    @PutMapping(value = "/{id}")
    public EsMensagens atualizar(@PathVariable("id") UUID idAdicionalTelaWeb, @RequestBody AdicionalTelaWebFormulario formulario) {
        return new AdicionalTelaWebControlador(sessaoJwt).atualizar(idAdicionalTelaWeb, formulario);
    }
}
