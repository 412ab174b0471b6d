/*
 * Exposes /aviso endpoints for user notices. They list, read, create, edit, activate and delete
 * notices, link notices to users, mark a user's notice as viewed and register a connection. Each
 * handler builds a new AvisoControlador from the inherited sessaoJwt. Activating a notice, storing
 * notice-user links and registering a connection also hand over the injected
 * SimpMessagingTemplate. One extra handler resolves a client through ContaControlador, choosing
 * between the session and a path code.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.autorizacao.util.jwt.TokenServico;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso.AvisoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso.AvisoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso.AvisoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso.AvisoUsuarioFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso.AvisoUsuarioFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoFilterConverter;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/aviso")
public class TramitacaoProcessoAvisoUsuarioRest extends TramitacaoProcessoBaseRest {

    /**
     * Injected by Spring; read only by ativar, gravarAvisoUsuario and registrarConexao.
     */
    @Autowired
    private SimpMessagingTemplate simpMessagingTemplate;

    public TramitacaoProcessoAvisoUsuarioRest() {
        super("TramitacaoProcessoAvisoUsuarioRest");
    }

    /**
     * Paging arguments come from the query string, and sort and filter are converted before
     * reaching the controller.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping
    public AvisoFormularioListagem listar(Integer skip, Integer take, String sort, String filter) {
        return new AvisoControlador(sessaoJwt).carregarTelaListagem(skip, take, TramitacaoProcessoSortConverter.convert(sort), TramitacaoProcessoFilterConverter.convert(filter));
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/{id}")
    public AvisoFormulario buscar(@PathVariable("id") UUID id) {
        return new AvisoControlador(sessaoJwt).buscar(id);
    }

    @AcessoPublico
    @GetMapping("/aviso-usuario/aviso")
    public AvisoFormulario buscarAvisoPorUsuario() {

        return new AvisoControlador(sessaoJwt).buscarAvisoPorUsuario();
    }

    /**
     * Same check as the next handler, but it answers with a plain Boolean, while the next answers
     * with messages.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/tem-usuario/{id}")
    public Boolean avisoTemUsuario(@PathVariable("id") UUID id) {
        return new AvisoControlador(sessaoJwt).avisoTemUsuario(id);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/tem-usuario-mensagem/{id}")
    public EsMensagens avisoTemUsuarioMensagem(@PathVariable("id") UUID id) {
        return new AvisoControlador(sessaoJwt).avisoTemUsuarioMensagem(id);
    }

    /**
     * The path id and the form body are passed separately, and the controller's resulting form is
     * returned.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    @PutMapping("/{id}")
    public AvisoFormulario atualizar(@PathVariable("id") UUID idAviso, @RequestBody AvisoFormulario formulario) {
        return new AvisoControlador(sessaoJwt).atualizar(idAviso, formulario);
    }

    /**
     * Needs the full permission level, while editing needs only read and change.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    @PostMapping
    public AvisoFormulario inserir(@RequestBody AvisoFormulario formulario) {
        return new AvisoControlador(sessaoJwt).cadastrar(formulario);
    }

    /**
     * Activation is the single-notice operation that also receives the messaging template.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    @PutMapping("/ativar/{id}")
    public EsMensagens ativar(@PathVariable("id") UUID idAviso) {
        return new AvisoControlador(sessaoJwt).ativar(idAviso, simpMessagingTemplate);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    @DeleteMapping("/{id}")
    public EsMensagens excluir(@PathVariable("id") UUID idAviso) {
        return new AvisoControlador(sessaoJwt).excluir(idAviso);
    }

    /**
     * Lists the user links of one notice, combining the paging query parameters with the notice id
     * from the path.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/aviso-usuario/{idAviso}")
    public AvisoUsuarioFormularioListagem listarAvisoUsuario(Integer skip, Integer take, String sort, String filter, @PathVariable("idAviso") UUID idAviso) {
        return new AvisoControlador(sessaoJwt).carregarTelaListagemAvisoUsuario(skip, take, TramitacaoProcessoSortConverter.convert(sort), TramitacaoProcessoFilterConverter.convert(filter), idAviso);
    }

    /**
     * Like inserir it takes an AvisoFormulario, but it maps to /aviso-usuario and also passes the
     * messaging template.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    @PostMapping("/aviso-usuario")
    public AvisoFormulario gravarAvisoUsuario(@RequestBody AvisoFormulario formulario) {
        return new AvisoControlador(sessaoJwt).gravarAvisoUsuario(formulario, simpMessagingTemplate);
    }

    /**
     * Requires only a logged session, not read permission, to mark a notice-user entry as viewed
     * by its id.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO)
    @PutMapping("/aviso-usuario/visualizar/{id}")
    public AvisoUsuarioFormulario visualizarAvisoUsuario(@PathVariable("id") UUID idAvisoUsuario) {
        return new AvisoControlador(sessaoJwt).visualizarAvisoUsuario(idAvisoUsuario);
    }

    /**
     * The entries to remove come from the JSON body of a DELETE, so callers must send a body with
     * this method.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    @DeleteMapping("/aviso-usuario")
    public EsMensagens excluirAvisoUsuario(@RequestBody AvisoFormulario formulario) {
        return new AvisoControlador(sessaoJwt).excluirAvisoUsuario(formulario);
    }

    /**
     * Shares the name listar with the paged listing but maps a different path, and it returns the
     * client as a plain string.
     */
    @AcessoPublico
    @GetMapping("/recuperar-cliente/{codEntidade}")
    public String listar(@PathVariable("codEntidade") String codEntidade) {
        // With a session holding a user id, codEntidade is ignored and the session's client id for
        // SistemaIds.TRAMITACAO_PROCESSO is sent with the request's token string; otherwise the
        // path code is used with a null token.
        if (sessaoJwt != null && sessaoJwt.getIdUsuario() != null) {
            var tokenJwt = TokenServico.getTokenString(request);
            return new ContaControlador().obterCliente(sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO).toString(), tokenJwt);
        } else {
            return new ContaControlador().obterCliente(codEntidade, null);
        }
    }

    /**
     * Replies 204 with an empty body on success; the controller gets the flag fixed to true plus
     * the template.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO)
    @PostMapping("/registrar-conexao")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void registrarConexao() {
        new AvisoControlador(sessaoJwt).registrarConexaoAvisoUsuario(true, simpMessagingTemplate);
    }
}
