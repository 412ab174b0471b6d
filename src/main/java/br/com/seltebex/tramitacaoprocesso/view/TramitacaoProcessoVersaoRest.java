/*
 * Groups public endpoints around login and session handling: the backend version, JWT recovery,
 * log-off, system and client listing, client selection, the menu, user listing and
 * password-related person lookups. Every handler carries @AcessoPublico. Each one delegates to a
 * freshly built ContaControlador, or to a PessoaControlador constructed with null, and most pass
 * along the inherited HttpServletRequest. Because @RequestMapping is used without a method
 * attribute, each path answers any HTTP method.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.tramitacaoprocesso.AplicacaoTramitacaoProcessoBackend;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;

import jakarta.servlet.http.HttpServletRequest;

import java.util.UUID;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TramitacaoProcessoVersaoRest extends TramitacaoProcessoBaseRest {
  public TramitacaoProcessoVersaoRest() {
    super("");
  }

  @AcessoPublico
  @RequestMapping(value = "/versao")
  public String obterVersao() {
    // Builds the JSON body by string concatenation around the VERSAO constant and returns it as a
    // plain String rather than a serialized object.
    return "{\"versao\": \"" + AplicacaoTramitacaoProcessoBackend.VERSAO + "\"}";
  }

  @AcessoPublico
  @RequestMapping(value = "/recuperar-token/{id}")
  public String recuperarSessaoJwt(@PathVariable("id") UUID idUsuario) {
    // Returns the token string that ContaControlador recovers for the user id in the path.
    return (new ContaControlador()).recuperarTokenJwt(idUsuario);
  }

  @AcessoPublico
  @RequestMapping(value = "/logOff")
  public void logOff() {
    (new ContaControlador()).logOff(request);
  }

  @AcessoPublico
  @RequestMapping(value = "/listarSistemas")
  public String listarSistemas() {
    return (new ContaControlador()).listarSistemas(request);
  }

  @AcessoPublico
  @RequestMapping(value = "/listarClientesPorSistema")
  public String listarClientesPorSistema(String url) {
    // The url value is bound from the query string and forwarded with the request.
    return (new ContaControlador()).listarClientesPorSistema(url, request);
  }

  @AcessoPublico
  @RequestMapping(value = "/selecionarClientePorSistema/{id}")
  public String selecionarClientePorSistema(@PathVariable("id") UUID idCliente) {
    return (new ContaControlador()).selecionarClientePorSistema(idCliente, request);
  }

  @AcessoPublico
  @RequestMapping(value = "/selecionarClientePorSistema/{id}/{idSistema}")
  public String selecionarClientePorSistema(@PathVariable("id") UUID idCliente,
                                                   @PathVariable("idSistema") UUID idSistema) {
    // This overload also passes a system id from the path, whereas the one-segment route passes
    // only the client id and the request.
    return (new ContaControlador()).selecionarClientePorSistema(idCliente, idSistema, request);
  }

  @AcessoPublico
  @RequestMapping(value = "/obterMenuPorSistema")
  public String obterMenuPorSistema() {
    return (new ContaControlador()).obterMenuPorSistema(request);
  }

  @AcessoPublico
  @RequestMapping(value = "/usuarios/usuario-sistema/{idCliente}/{pagina}/{quantidade}")
  public String usuarioSistema(@PathVariable("idCliente") UUID idCliente, @PathVariable("pagina") Integer pagina,
                               @PathVariable("quantidade") Integer quantidade, HttpServletRequest request) {

    // Here the request is a method parameter, which shadows the inherited request field inside
    // this method. Page and quantity come from path segments and are passed on unchanged.
    return (new ContaControlador()).usuarioSistema(idCliente, pagina, quantidade, request);
  }

  @AcessoPublico
  @RequestMapping(value = "/usuarios/servidor-pessoa-publica-ativa/{cpf}")
  public Boolean validarPessoaUsuarioServidorComoPessoaPublicaAtiva(@PathVariable("cpf") String cpf) {

    // PessoaControlador is built with null instead of a session, as in the two password endpoints
    // that follow.
    return (new PessoaControlador(null)).validarPessoaUsuarioServidorComoPessoaPublicaAtiva(cpf);
  }

  @AcessoPublico
  @RequestMapping(value = "/validacao-senha/buscar-parametros")
  public String buscarParametrosValidacaoSenha() {

    return (new PessoaControlador(null)).buscarParametrosValidacaoSenha();
  }

  @AcessoPublico
  @RequestMapping(value = "/validade-senha-usuario-scp/{cpf}/{idNoSca}")
  public String buscarValidadeSenhaUsuarioScp(@PathVariable("cpf") String cpf, @PathVariable("idNoSca") Integer idNoSca) {

    // Both the cpf and idNoSca come from path segments. A non-numeric idNoSca fails Integer
    // conversion before the controller is called.
    return (new PessoaControlador(null)).buscarValidadeSenhaUsuarioScp(cpf, idNoSca);
  }
}
