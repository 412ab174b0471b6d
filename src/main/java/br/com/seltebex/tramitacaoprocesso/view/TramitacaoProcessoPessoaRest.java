/*
 * Serves the /pessoa HTTP routes for reading, updating and registering people and for the option
 * lists their screens use. Almost every handler builds a new PessoaControlador from the inherited
 * sessaoJwt and returns what it gives back, so this class keeps no state of its own between calls.
 * The list route first turns its raw sort and filter strings into the forms the controller takes.
 * Access is set per handler by RequerPermissao levels, except for the two AcessoPublico routes.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.FormularioComboBox;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaAssinanteExternoVO;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.model.comum.EstadoBrasil;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.TipoPessoa;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoFilterConverter;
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
@RequestMapping("/pessoa")
public class TramitacaoProcessoPessoaRest extends TramitacaoProcessoBaseRest {

    /**
     * The base constructor gets this class's simple name as a literal string, so renaming the
     * class does not change it.
     */
    public TramitacaoProcessoPessoaRest() {
        super("TramitacaoProcessoPessoaRest");
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping
    public PessoaFormularioListagem listar(Integer skip, Integer take, String sort, String filter) {
        // skip and take are boxed Integers read from query parameters, so they are null when
        // absent. For example GET /pessoa?skip=20&take=10 passes 20 and 10, and the converted sort
        // and filter go along in the same call.
        return new PessoaControlador(sessaoJwt).carregarTelaListagem(skip, take, TramitacaoProcessoSortConverter.convert(sort), TramitacaoProcessoFilterConverter.convert(filter));
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping({"/{id}"})
    public PessoaFormulario buscar(@PathVariable("id") Integer codPessoa) {
        // The id path segment is bound to an Integer, so a non-numeric segment fails Spring's
        // conversion before this method runs.
        return new PessoaControlador(sessaoJwt).buscar(codPessoa);
    }
    
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    @PutMapping({"/{id}"})
    public EsMensagens atualizar(@PathVariable("id") Integer codPessoa, @RequestBody PessoaFormulario formulario) {
        // The result is the controller's EsMensagens, not the updated form, so clients must fetch
        // again to see stored values.
        return new PessoaControlador(sessaoJwt).atualizar(codPessoa, formulario);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping({"/tipo"})
    public FormularioComboBox listarTipo() {
    	// Wraps the same options that /tipo-pessoa returns as a bare list in a FormularioComboBox,
    	// for callers that expect data plus a count.
    	FormularioComboBox formulario = new FormularioComboBox();
    	formulario.setData(TipoPessoa.getOpcoes());
    	// totalCount is the size of the list just set, so three options give totalCount 3.
    	formulario.setTotalCount(formulario.getData().size());
        return formulario;
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping({"/listar-sim-nao"})
    public List<OpcaoParaSelect> listarSimNao() {
        return SimNao.getOpcoes();
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping({"/tipo-pessoa"})
    public List<OpcaoParaSelect> listarTipoPessoa() {
        return TipoPessoa.getOpcoes();
    }
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping({"/cpf/{cpf}"})
    public PessoaFormulario buscarProCpf(@PathVariable("cpf") String cpf ) {
        // cpf stays a String so leading zeros survive binding, and the second controller argument
        // is always null here.
        return new PessoaControlador(sessaoJwt).buscarPorCpf(cpf , null );
    }
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping({"/estados"})
    public List<OpcaoParaSelect> listarEstados() {
        return EstadoBrasil.getOpcoes();
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping({"/cidades/{uf}"})
    public List<OpcaoParaSelect> listarCidades(@PathVariable("uf") EstadoBrasil uf) {
        // The uf segment is converted by Spring into EstadoBrasil before the call, so a value that
        // cannot be converted is rejected before the controller is reached.
        return new ComumControlador().listarCidadesPorEstado(uf);
    }
    
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    @PostMapping({"/pessoa-externa"})
    public PessoaFormulario cadastrarAssinateExterno(@RequestBody PessoaFormulario formulario) {
        // Needs the widest permission level in this class, and the saved form is returned to the
        // caller.
        return new PessoaControlador(sessaoJwt).cadastrarAssinanteExterno(formulario);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping({"/pessoa-externa"})
    public PessoaFormularioListagem pessoasExternas() {
        // Unlike listar, this route takes no paging, sorting or filter parameters.
        return new PessoaControlador(sessaoJwt).listarPessoasSemPermissaoParaTramitar();
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping({"/pessoa-externa/{cpfCnpj}"})
    public PessoaFormulario buscarPessoa(@PathVariable("cpfCnpj") String cpfCnpj) {
        // This overload and the next share a name but not a route, and they call different
        // controller lookups. This one has no client id.
        return new PessoaControlador(sessaoJwt).buscarPessoaExternaScpPorCpfCnpj(cpfCnpj);
    }
    
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping({"/pessoa-externa/{cpfCnpj}/{idCliente}"})
    public PessoaFormulario buscarPessoa(@PathVariable("idCliente") UUID idCliente, @PathVariable("cpfCnpj") String cpfCnpj) {
        // Path variables bind by name, so the method's parameter order does not have to match the
        // route's segment order.
        return new PessoaControlador(sessaoJwt).buscarPessoaScpPorCpfCnpj(cpfCnpj, idCliente);
    }

    @AcessoPublico
    @GetMapping({"/pessoa-externa/id/{idCliente}/{idPessoa}"})
    public PessoaAssinanteExternoVO buscarAssinanteExterno(@PathVariable("idCliente") UUID idCliente, @PathVariable("idPessoa") UUID idPessoa) {
        // Public route keyed by two UUIDs; sessaoJwt is still passed to the controller as in the
        // logged-in handlers.
        return new PessoaControlador(sessaoJwt).buscarAssinanteExternoPorIdPessoa(idCliente, idPessoa);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO)
    @GetMapping({"/verificaPessoaUsuario/{cpf}"})
    public Boolean verificaUsuarioTemPessoa(@PathVariable("cpf") String cpf) {
        // Needs only the LOGADO level. The second controller argument is null, and the answer is a
        // boxed Boolean.
        return new PessoaControlador(sessaoJwt).verificaUsuarioTemPessoa(cpf, null);
    }
   
    
    /**
     * NAO ACESSE ESTE RECURSO DA API.
     */
    @AcessoPublico
    @GetMapping({"/pessoa-externa-publica/{cpfCnpj}"})
    public PessoaFormulario buscarPessoaPublica(@PathVariable("cpfCnpj") String cpfCnpj) {
        // Calls buscarPessoaEprocPorCpfCnpj, which is not the lookup behind the logged-in
        // /pessoa-externa/{cpfCnpj} route.
        return new PessoaControlador(sessaoJwt).buscarPessoaEprocPorCpfCnpj(cpfCnpj);
    }
    
}
