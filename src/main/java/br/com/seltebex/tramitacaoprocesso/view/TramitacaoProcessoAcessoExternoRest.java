/*
 * Endpoints under /externo for an entity's external portal: loading the portal form for an entity
 * code, citizen login and sign-up, screen add-ons, data-protection policy text, state and city
 * option lists, and one process search. Every handler except /pesquisar is marked @AcessoPublico,
 * and that search requires a logged-in user. Each call creates its controller on the spot. The
 * session-bound controllers receive the inherited sessaoJwt, ContaControlador and ComumControlador
 * are built without it, and the state options come from a static call on EstadoBrasil.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.acesso.externo.AcessoExternoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.acesso.externo.AcessoExternoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.acesso.externo.AcessoExternoFormularioCadastroCidadaoVO;
import br.com.seltebex.tramitacaoprocesso.controller.acesso.externo.LoginCidadaoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.acesso.externo.LoginRespostaJson;
import br.com.seltebex.tramitacaoprocesso.controller.adicional.tela.web.AdicionalTelaWebControlador;
import br.com.seltebex.tramitacaoprocesso.controller.adicional.tela.web.AdicionalTelaWebFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.EstadoBrasil;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.List;
import java.util.UUID;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/externo")
public class TramitacaoProcessoAcessoExternoRest extends TramitacaoProcessoBaseRest {

    public TramitacaoProcessoAcessoExternoRest() {
        super("TramitacaoProcessoAcessoExternoRest");
    }

    @AcessoPublico
    @GetMapping("/{codEntidade}")
    public AcessoExternoFormulario buscar(@PathVariable("codEntidade") Integer codEntidade) {
        return new AcessoExternoControlador(sessaoJwt).buscar(codEntidade, request);
    }

    @AcessoPublico
    @PutMapping("/cidadao/login")
    public LoginRespostaJson login(@RequestBody LoginCidadaoFormulario formulario) {
        return new AcessoExternoControlador(sessaoJwt).loginCidadao(formulario);
    }

    @AcessoPublico
    @GetMapping(value = "/adicional-tela-web/{idCliente}")
    public AdicionalTelaWebFormulario getAdicionalTelaWeb(@PathVariable("idCliente") UUID idCliente) {
        System.out.println(request);
        return new AdicionalTelaWebControlador(sessaoJwt).buscar(idCliente);
    }

    @AcessoPublico
    @RequestMapping("/buscarPoliticaPorIdPolitica/{idPolitica}")
    public String obterPoliticaPorIdPolitica(@PathVariable("idPolitica") UUID idPolitica) {
        return new ContaControlador().obterPoliticaPorIdPolitica(idPolitica);
    }

    @AcessoPublico
    @RequestMapping("/protecao-dados")
    public String obterPoliticas() {
        return new ContaControlador().obterPoliticas();
    }

    @AcessoPublico
    @PostMapping(value = "/cidadao/cadastro/{idCliente}")
    public EsMensagens criarUsuarioCidadao(@RequestBody AcessoExternoFormularioCadastroCidadaoVO cidadao,
    									   @PathVariable("idCliente") UUID idCliente) {
        return new AcessoExternoControlador(sessaoJwt).criarUsuarioCidadao(cidadao, idCliente);
    }

    @AcessoPublico
    @GetMapping(value = "/estados")
    public List<OpcaoParaSelect> listarEstados() {
        return EstadoBrasil.getOpcoes();
    }

    @AcessoPublico
    @GetMapping(value = "/cidades/{uf}")
    public List<OpcaoParaSelect> listarCidades(@PathVariable("uf") EstadoBrasil uf) {
        return new ComumControlador().listarCidadesPorEstado(uf);
    }
    
    @RequerPermissao(permissao = NivelPermissao.LOGADO)
    @GetMapping("/pesquisar")
    public ProcessoFormularioListagem listar(ProcessoVO processoRequest, Integer skip,
                                             Integer take, String sort) {
        return new ProcessoControlador(sessaoJwt).listarProcessosTramitacao(processoRequest, false, skip, take, TramitacaoProcessoSortConverter.convert(sort), null, request);
    }
}
