/*
 * Exposes the REST endpoints under /local-tramitacao for tramitação places and their groups. It
 * also serves the locais and pessoas those places draw on, the select options the screens need,
 * and reports chosen by category. Most handlers build a fresh controller from the inherited
 * sessaoJwt and return its result unchanged, so those controllers are not kept between requests.
 * Paged listings take either a ParamsPaginacao DTO, whose sort and filter are converted through
 * chained calls, or raw skip, take, sort and filter values translated by the two converter
 * classes. Reports go to a resolver picked from an injected map, and person-to-place links go
 * through the one injected PessoaLocalControlador.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.LocalControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.LocalFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.local.LocalFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.local.grupo.GrupoLocalTramitacaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.grupo.GrupoLocalTramitacaoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.local.grupo.GrupoLocalTramitacaoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.PesquisaLocalTramitacao;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.ParamsPaginacaoPessoaLocalDTO;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaLocaisVO;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaLocalControlador;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.TpDetalhamentoRelatorio;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.TpFormatoExportarRelatorio;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.local.LocalRelatorioResolver;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.local.TpCategoriaRelatorioLocal;
import br.com.seltebex.tramitacaoprocesso.dto.DXPagina;
import br.com.seltebex.tramitacaoprocesso.dto.relatorio.ParamsPaginacaoLocalDTO;
import br.com.seltebex.tramitacaoprocesso.model.comum.EstadoBrasil;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoFilterConverter;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/local-tramitacao")
public class TramitacaoProcessoLocalTramitacaoRest extends TramitacaoProcessoBaseRest {

    /**
     * Spring fills a Map<String, T> constructor argument with every bean of type T keyed by bean
     * name. gerarRelatorio looks resolvers up by a composed key, so resolver bean names must
     * follow that key format.
     */
    private final Map<String, LocalRelatorioResolver> localRelatorioControladorMap;
    /**
     * Unlike the per-request controllers, this one is injected once and shared by every request;
     * only the /pessoa and /pessoas endpoints use it.
     */
    private final PessoaLocalControlador pessoaLocalControlador;

    /**
     * Both arguments come from Spring constructor injection, and the class's simple name is handed
     * to the base constructor.
     */
    public TramitacaoProcessoLocalTramitacaoRest(Map<String, LocalRelatorioResolver> localRelatorioControladorMap,
                                                 PessoaLocalControlador pessoaLocalControlador) {
        super(TramitacaoProcessoLocalTramitacaoRest.class.getSimpleName());
        this.localRelatorioControladorMap = localRelatorioControladorMap;
        this.pessoaLocalControlador = pessoaLocalControlador;
    }

    /**
     * Read endpoints carry LOGADO_PODE_LER. Inserts and deletes demand
     * LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR, while updates need LOGADO_PODE_LER_ALTERAR.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping
    public LocalTramitacaoFormularioListagem listar(ParamsPaginacaoLocalDTO params) {
        // Spring binds params from the query string, and the chain converts its sort and then its
        // filter before loading. Passing null as the search makes this the unfiltered counterpart
        // of pesquisar.
        return new LocalTramitacaoControlador(sessaoJwt).carregarTelaListagem(params.comSortConverter().comFilterConverter(), null);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/{id}")
    public LocalTramitacaoFormulario buscar(@PathVariable("id") UUID idLocalTramitacao) {
        // The path segment must parse as a UUID, or binding fails before the controller is
        // reached.
        return new LocalTramitacaoControlador(sessaoJwt).buscar(idLocalTramitacao);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/pesquisa")
    public LocalTramitacaoFormularioListagem pesquisar(PesquisaLocalTramitacao pesquisa, ParamsPaginacaoLocalDTO params) {
        // Takes the same listing path as listar, except the search object bound from the query
        // string is passed on to narrow the result.
        return new LocalTramitacaoControlador(sessaoJwt).carregarTelaListagem(params.comSortConverter().comFilterConverter(), pesquisa);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/listar-sim-nao")
    public List<OpcaoParaSelect> listarSimNao() {
        // Options come straight from SimNao, with no controller or session involved.
        return SimNao.getOpcoes();
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/listar-estados")
    public List<OpcaoParaSelect> listarEstados() {
        // Unlike listarCidades, this ComumControlador call is given no session.
        return new ComumControlador().listarEstadosSemEnum();
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/listar-cidades/{estado}")
    public List<OpcaoParaSelect> listarCidades(@PathVariable EstadoBrasil estado) {
        // The path segment is converted to an EstadoBrasil constant by name, so a value matching
        // no constant fails binding before this line runs.
        return new ComumControlador().listarCidadesPorEstado(sessaoJwt, estado);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/local")
    public LocalFormularioListagem listarLocais(Integer skip, Integer take, String sort, String filter) {
        // The fixed prefix keeps only rows whose ativo is 'S' in either letter case, and the
        // client filter converted by convertToCombo is appended after it. The controller receives
        // the two as one condition string starting with AND.
        return new LocalControlador(sessaoJwt).carregarTelaListagem(skip, take, TramitacaoProcessoSortConverter.convert(sort),
                " AND UPPER(ativo) = UPPER('S') " + TramitacaoProcessoFilterConverter.convertToCombo(filter));
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/local/{id}")
    public LocalFormulario buscarLocal(@PathVariable("id") Integer idLocalExercicio) {
        // Locais are keyed by Integer, whereas tramitação places and groups use UUIDs.
        return new LocalControlador(sessaoJwt).buscar(idLocalExercicio);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    @PostMapping
    public EsMensagens inserir(@RequestBody LocalTramitacaoFormulario formulario) {
        // The whole new form comes from the JSON body, and the outcome is reported only through
        // the returned EsMensagens.
        return new LocalTramitacaoControlador(sessaoJwt).cadastrar(formulario);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    @PutMapping(value = "/{id}")
    public EsMensagens atualizar(@PathVariable("id") UUID idLocalTramitacao, @RequestBody LocalTramitacaoFormulario formulario) {
        // The id from the path and the form from the body are handed to the controller separately,
        // exactly as received.
        return new LocalTramitacaoControlador(sessaoJwt).atualizar(idLocalTramitacao, formulario);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    @DeleteMapping(value = "/{id}")
    public EsMensagens excluir(@PathVariable("id") UUID idLocalTramitacao) {
        return new LocalTramitacaoControlador(sessaoJwt).excluir(idLocalTramitacao);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/local-pessoas")
    public PessoaFormularioListagem listarPessoas(Integer skip, Integer take, String sort, String filter) {
        // Same pattern as listarLocais, but the fixed condition keeps only people whose tramitar
        // flag is 'S'. This overload shares its name with the /pessoas/listar handler, and Spring
        // tells the two apart by path alone.
        return new PessoaControlador(sessaoJwt).carregarTelaListagem(skip, take, TramitacaoProcessoSortConverter.convert(sort),
                " AND pessoa.tramitar = 'S' " + TramitacaoProcessoFilterConverter.convertToCombo(filter));
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/local-pessoa/{id}")
    public PessoaFormulario buscarPessoas(@PathVariable("id") Integer codPessoa) {
        return new PessoaControlador(sessaoJwt).buscar(codPessoa);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/listar-tipo-pessoa-tramitacao")
    public List<OpcaoParaSelect> listarTipoPessoaTramitacao() {
        return new LocalTramitacaoControlador(sessaoJwt).listarTipoPessoaTramitacao();
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/listar-pessoas-tramitacao")
    public List<OpcaoParaSelect> listarPessoasTramitacao() {
        return new PessoaControlador(sessaoJwt).listarPessoasTramitacao();
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/local-tramitacao-combo")
    public List<OpcaoParaSelect> listarLocalTramitacao() {
        return new LocalTramitacaoControlador(sessaoJwt).listarLocalTramitacao();
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/grupo-local-tramitacao-combo")
    public List<OpcaoParaSelect> listarGrupoLocalTramitacao() {
        return new GrupoLocalTramitacaoControlador(sessaoJwt).listarGrupoLocalTramitacao();
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/grupo-local")
    public GrupoLocalTramitacaoFormularioListagem listarGrupos(Integer skip, Integer take, String sort, String filter) {
        // Groups get no fixed restriction and use convert rather than convertToCombo, so the
        // condition comes only from the client filter.
        return new GrupoLocalTramitacaoControlador(sessaoJwt).carregarTelaListagem(skip, take, TramitacaoProcessoSortConverter.convert(sort),
                TramitacaoProcessoFilterConverter.convert(filter));
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/grupo-local/{id}")
    public GrupoLocalTramitacaoFormulario buscarGrupo(@PathVariable("id") UUID idGrupoLocalTramitacao) {
        return new GrupoLocalTramitacaoControlador(sessaoJwt).buscar(idGrupoLocalTramitacao);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    @PostMapping("/grupo-local")
    public EsMensagens inserirGrupo(@RequestBody GrupoLocalTramitacaoFormulario formulario) {
        return new GrupoLocalTramitacaoControlador(sessaoJwt).cadastrar(formulario);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    @PutMapping("/grupo-local/{id}")
    public EsMensagens atualizarGrupo(@PathVariable("id") UUID idGrupoLocalTramitacao, @RequestBody GrupoLocalTramitacaoFormulario formulario) {
        return new GrupoLocalTramitacaoControlador(sessaoJwt).atualizar(idGrupoLocalTramitacao, formulario);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    @DeleteMapping("/grupo-local/{id}")
    public EsMensagens excluirGrupo(@PathVariable("id") UUID idGrupoLocalTramitacao) {
        return new GrupoLocalTramitacaoControlador(sessaoJwt).excluir(idGrupoLocalTramitacao);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @PostMapping("relatorio/{categoria}/{formato}/{detalhamento}")
    public void gerarRelatorio(@PathVariable TpCategoriaRelatorioLocal categoria, @PathVariable TpFormatoExportarRelatorio formato,
                               @PathVariable TpDetalhamentoRelatorio detalhamento, @RequestBody ParamsPaginacaoLocalDTO body,
                               HttpServletResponse response) {
        // The key is descricao() of the category joined directly to the detail constant's name, so
        // a descricao "Ab" with a detail constant "CD" gives "AbCD". That key must equal a
        // resolver bean name, or get returns null. The body's sort and filter go on without the
        // converter calls used in listar. The resolver writes the report in the requested format
        // into the servlet response, which is why the method returns nothing.
        localRelatorioControladorMap.get(categoria.descricao() + detalhamento.name())
                .gerarRelatorio(formato, body, response);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/pessoas/listar")
    public DXPagina<PessoaLocaisVO> listarPessoas(ParamsPaginacaoPessoaLocalDTO params) {
        // Unlike listar, the filter is converted before the sort, and paging runs through the
        // shared pessoaLocalControlador.
        return pessoaLocalControlador.pesquisarPessoasLocaisComFiltro(params.comFilterConverter().comSortConverter());
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/pessoa/{codigo}")
    public PessoaLocaisVO buscarLocaisDaPessoaTela(@PathVariable Integer codigo) {
        return pessoaLocalControlador.buscarLocaisDaPessoaTela(codigo);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/pessoa/{codigo}/ausente")
    public List<OpcaoParaSelect> buscarLocaisSemAPessoaTela(@PathVariable Integer codigo) {
        return pessoaLocalControlador.listarLocaisSemAPessoa(codigo);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    @DeleteMapping("/pessoa/{codPessoa}/local/{codigoLocal}")
    public EsMensagens excluirLocalDaPessoa(@PathVariable Integer codPessoa, @PathVariable Integer codigoLocal) {
        // Both codes come from the path, so each request names exactly one place for one person.
        return pessoaLocalControlador.excluirLocalDaPessoaPorCodigo(codPessoa, codigoLocal);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    @PostMapping("/pessoa/{codPessoa}")
    public EsMensagens adicionarLocaisParaPessoa(@RequestBody Set<Integer> codigosLocais, @PathVariable Integer codPessoa) {
        // The JSON array body is bound into a Set, so repeated codes collapse to one before
        // reaching the controller. The controller takes the person code first, the reverse of this
        // method's parameter order.
        return pessoaLocalControlador.adicionarLocaisParaPessoa(codPessoa, codigosLocais);
    }

}
