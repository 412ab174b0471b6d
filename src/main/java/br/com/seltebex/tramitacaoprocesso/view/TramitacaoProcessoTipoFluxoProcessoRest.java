/*
 * Exposes the /tipo-fluxo-processo HTTP API. It offers CRUD and version lookups for flow types,
 * CRUD and show/hide for flow-type groups, and read-only lookups of LocalTramitacao records, file
 * types, form models, sigilo options and enum-backed option lists. Each handler is guarded by a
 * @RequerPermissao level and builds a new controller from the inherited sessaoJwt, returning that
 * controller's result unchanged; the enum lists come straight from static getOpcoes methods. Paged
 * listings convert the sort and filter query strings, and two of them prepend a fixed query
 * condition to the converted filter. No state is kept between requests.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import static br.com.seltebex.autorizacao.util.constantes.NivelPermissao.*;

import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.FormularioComboBox;
import br.com.seltebex.tramitacaoprocesso.controller.formulario.ModeloFormularioControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.arquivo.TipoArquivoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.arquivo.TipoArquivoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.arquivo.TipoArquivoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.grupo.GrupoTipoFluxoProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.grupo.GrupoTipoFluxoProcessoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.grupo.GrupoTipoFluxoProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoFilterConverter;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.List;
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
@RequestMapping("/tipo-fluxo-processo")
public class TramitacaoProcessoTipoFluxoProcessoRest extends TramitacaoProcessoBaseRest {

	/**
	 * Passes the class name to the base class, as TramitacaoProcessoTipoArquivoRest does.
	 */
	public TramitacaoProcessoTipoFluxoProcessoRest() {
		super("TramitacaoProcessoTipoFluxoProcessoRest");
	}
	
	/**
	 * The four query parameters are bound by name and may be null; sort and filter are converted
	 * before the controller builds the page of flow types.
	 */
	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping
	public TipoFluxoProcessoFormularioListagem listar(Integer skip, Integer take, String sort, String filter) {
		return new TipoFluxoProcessoControlador(sessaoJwt).carregarTelaListagem(skip, take, TramitacaoProcessoSortConverter.convert(sort), TramitacaoProcessoFilterConverter.convert(filter));
	}

	/**
	 * Looks a flow type up by UUID; the overload below finds one by integer code and an optional
	 * version instead.
	 */
	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping("/{id}")
	public TipoFluxoProcessoFormulario buscar(@PathVariable("id") UUID idTipoFluxoProcesso) {
		return new TipoFluxoProcessoControlador(sessaoJwt).buscar(idTipoFluxoProcesso);
	}
	
	/**
	 * Two-segment paths with a literal first segment, such as /grupo-tipo-fluxo/{id} or
	 * /nao-confirmado/{codigo}, have fewer URI variables and win Spring's pattern matching over
	 * this route, so only other two-segment paths land here.
	 */
	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping("/{codigo}/{versao}")
	public TipoFluxoProcessoFormulario buscar(@PathVariable("codigo") Integer codigo,@PathVariable(name="versao",required = false) String versao) {
		// The pattern always captures a versao segment, so the literal text "null" is the way to
		// ask for no version: /12/null calls buscar(12, null) and /12/3 calls buscar(12, 3). Any
		// other non-numeric text makes Integer.valueOf throw NumberFormatException.
		return new TipoFluxoProcessoControlador(sessaoJwt).buscar(codigo,versao.equals("null")?null:Integer.valueOf(versao));
	}

	/**
	 * Here versao is bound as Integer, so a literal "null" segment is rejected by Spring's type
	 * conversion instead of reaching the controller.
	 */
	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping("/versao/{codigo}/{versao}")
	public TipoFluxoProcessoFormulario buscarPorVersao(@PathVariable("codigo") Integer codigo,
			@PathVariable(name = "versao") Integer versao) {
		return new TipoFluxoProcessoControlador(sessaoJwt).buscarPorVersao(codigo, versao);
	}
	
	/**
	 * Both creating and updating a flow type need only the read-and-change level; deleting below
	 * needs the full level.
	 */
	@RequerPermissao(permissao = LOGADO_PODE_LER_ALTERAR)
	@PostMapping
	public EsMensagens cadastrar(@RequestBody TipoFluxoProcessoFormulario formulario) {
		return new TipoFluxoProcessoControlador(sessaoJwt).cadastrar(formulario);
	}

	@RequerPermissao(permissao = LOGADO_PODE_LER_ALTERAR)
	@PutMapping("/{id}")
	public EsMensagens atualizar(@PathVariable("id") UUID idTipoFluxoProcesso, @RequestBody TipoFluxoProcessoFormulario formulario) {
		return new TipoFluxoProcessoControlador(sessaoJwt).atualizar(idTipoFluxoProcesso, formulario);
	}
	
	@RequerPermissao(permissao = LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
	@DeleteMapping("/{id}")
	public EsMensagens excluir(@PathVariable("id") UUID idTipoFluxoProcesso) {
		return new TipoFluxoProcessoControlador(sessaoJwt).excluir(idTipoFluxoProcesso);
	}
	
	/**
	 * Wraps the SimNao options with a count for a combo box.
	 */
	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping(value = "/sim-nao")
	public FormularioComboBox simNaoDataSource() {
		FormularioComboBox formulario = new FormularioComboBox();
		formulario.setData(SimNao.getOpcoes());
		// The whole option list goes out in one response, so totalCount is simply the size of that
		// list.
		formulario.setTotalCount(formulario.getData().size());
		return formulario;
	}
	
	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping(value = "/etapas")
	public List<OpcaoParaSelect> listarDataSource() {
		return EtapaProcesso.getOpcoes();
	}
	
	/**
	 * Returns the same SimNao options as /sim-nao, as a bare list without the count wrapper.
	 */
	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping("/listar-sim-nao")
	public List<OpcaoParaSelect> listarSimNao() {
		return SimNao.getOpcoes();
	}
	
	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping("/listar-tipo-caracteristica")
	public List<OpcaoParaSelect> listarTipoCaracteristica() {
		return TipoCaracteristica.getOpcoes();
	}

	/**
	 * Both paths reach this method; on the shorter one interno is null.
	 */
	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping(value = {"/local-tramitacao", "/local-tramitacao/todas-entidades/{interno}"})
	public LocalTramitacaoFormularioListagem listarLocalTramitacao(Integer skip, Integer take, String sort, String filter, @PathVariable(value = "interno",required = false) Boolean interno) {
		// The fixed condition on local.ativo is placed before the converted filter, so the filter
		// text is appended after it and every listing keeps that restriction.
		return new LocalTramitacaoControlador(sessaoJwt).carregarTelaListagemLocaisTodasEntidades(skip, take, TramitacaoProcessoSortConverter.convert(sort), " AND local.ativo = 'S' "+TramitacaoProcessoFilterConverter.convertToCombo(filter),interno);
	}

	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping("/local-tramitacao/{id}")
	public LocalTramitacaoFormulario buscarLocalTramitacao(@PathVariable("id") UUID idLocalTramitacao) {
		return new LocalTramitacaoControlador(sessaoJwt).buscar(idLocalTramitacao);
	}

	/**
	 * Returns the versions available for a flow-type code within the given client, as select
	 * options.
	 */
	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping("/lista-versao/{codigo}/{idCliente}")
	public List<OpcaoParaSelect> listarCodigos(@PathVariable("codigo") Integer codigo,@PathVariable("idCliente") UUID idCliente) {
		return new TipoFluxoProcessoControlador(sessaoJwt).retornarListaDeVersoesPorCodigo(codigo, idCliente);
	}

	/**
	 * On the shorter path idCliente is null, giving the same call as the plain /tipo-arquivo
	 * listing.
	 */
	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping(value = {"/lista-tipo-arquivo", "/lista-tipo-arquivo/{idCliente}"})
	public TipoArquivoFormularioListagem listarTipoArquivo(Integer skip, Integer take, String sort, String filter, @PathVariable(name = "idCliente", required = false)UUID idCliente) {
		return new TipoArquivoControlador(sessaoJwt).carregarTelaListagem(skip, take, TramitacaoProcessoSortConverter.convert(sort), TramitacaoProcessoFilterConverter.convertToCombo(filter),idCliente);
	}

	/**
	 * On the shorter path idTipoFluxoProcesso is null, matching what /tipo-arquivo/{id} passes.
	 */
	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping(value = {"/tipo-arquivo/{id}", "/tipo-arquivo/{id}/{idTipoFluxoProcesso}"})
	public TipoArquivoFormulario buscarTipoArquivo(@PathVariable("id") UUID idTipoArquivo, @PathVariable(value = "idTipoFluxoProcesso", required = false) UUID idTipoFluxoProcesso) {
		return new TipoArquivoControlador(sessaoJwt).buscar(idTipoArquivo, idTipoFluxoProcesso);
	}

	/**
	 * Returns a TipoFluxoProcessoVO rather than a form, looked up by integer code.
	 */
	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping("/nao-confirmado/{codigo}")
	public TipoFluxoProcessoVO buscarTipoFluxoProcessoNaoConfirmado(@PathVariable("codigo") Integer codigo) {
		return new TipoFluxoProcessoControlador(sessaoJwt).buscarTipoFluxoProcessoNaoConfirmado(codigo);
	}

	/**
	 * Takes no skip or take, so the controller receives only sort and a filter that always starts
	 * with the tipo.interno = 'N' condition.
	 */
	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping("/grupo-tipo-fluxo/tipos-fluxos")
	public TipoFluxoProcessoFormularioListagem listarTiposFluxos(String sort, String filter) {
		return new GrupoTipoFluxoProcessoControlador(sessaoJwt).listarTiposFluxos(TramitacaoProcessoSortConverter.convert(sort), " AND tipo.interno = 'N' "+TramitacaoProcessoFilterConverter.convert(filter));
	}
	
	/**
	 * Makes the same controller call as /grupo-tipo-fluxo below, so both paths return identical
	 * results for identical parameters.
	 */
	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping("/grupo-tipo-fluxo-combo")
	public GrupoTipoFluxoProcessoFormularioListagem listarGruposCombo(Integer skip, Integer take, String sort, String filter) {
		return new GrupoTipoFluxoProcessoControlador(sessaoJwt).carregarTelaListagem(skip, take, TramitacaoProcessoSortConverter.convert(sort), TramitacaoProcessoFilterConverter.convert(filter));
	}

	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping("/grupo-tipo-fluxo")
	public GrupoTipoFluxoProcessoFormularioListagem listarGrupos(Integer skip, Integer take, String sort, String filter) {
		return new GrupoTipoFluxoProcessoControlador(sessaoJwt).carregarTelaListagem(skip, take, TramitacaoProcessoSortConverter.convert(sort), TramitacaoProcessoFilterConverter.convert(filter));
	}

	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping("/grupo-tipo-fluxo/{id}")
	public GrupoTipoFluxoProcessoFormulario buscarGrupo(@PathVariable("id") UUID idGrupoTipoFluxoProcesso) {
		return new GrupoTipoFluxoProcessoControlador(sessaoJwt).buscar(idGrupoTipoFluxoProcesso);
	}
	
	/**
	 * Returns the group form produced by the controller, not the EsMensagens that the other write
	 * endpoints return.
	 */
	@RequerPermissao(permissao = LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
	@PostMapping("/grupo-tipo-fluxo")
	public GrupoTipoFluxoProcessoFormulario cadastrarGrupo(@RequestBody GrupoTipoFluxoProcessoFormulario formulario) {
		return new GrupoTipoFluxoProcessoControlador(sessaoJwt).cadastrar(formulario);
	}

	@RequerPermissao(permissao = LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
	@PutMapping("/grupo-tipo-fluxo/{id}")
	public EsMensagens atualizarGrupo(@PathVariable("id") UUID idGrupoTipoFluxoProcesso, @RequestBody GrupoTipoFluxoProcessoFormulario formulario) {
		return new GrupoTipoFluxoProcessoControlador(sessaoJwt).atualizar(idGrupoTipoFluxoProcesso, formulario);
	}

	/**
	 * Takes no request body; only the group UUID reaches the controller.
	 */
	@RequerPermissao(permissao = LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
	@PutMapping("/grupo-tipo-fluxo/mostrar-ocultar/{id}")
	public EsMensagens mostrarOcultarGrupo(@PathVariable("id") UUID idGrupoTipoFluxoProcesso) {
		return new GrupoTipoFluxoProcessoControlador(sessaoJwt).mostrarOcultarGrupo(idGrupoTipoFluxoProcesso);
	}
	
	@RequerPermissao(permissao = LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
	@DeleteMapping("/grupo-tipo-fluxo/{id}")
	public EsMensagens excluirGrupo(@PathVariable("id") UUID idGrupoTipoFluxoProcesso) {
		return new GrupoTipoFluxoProcessoControlador(sessaoJwt).excluir(idGrupoTipoFluxoProcesso);
	}

	/**
	 * Uses nothing from the request: the controller always receives null and SimNao.S.
	 */
	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping("/lista-modelo-form-ativo")
	public List<OpcaoParaSelect> listarModeloFormulario() {

		return new ModeloFormularioControlador(sessaoJwt).carregarListagemSelect(null, SimNao.S);
	}

	/**
	 * Both sigilo lists take no input, so their options depend only on the controller and the
	 * caller's session.
	 */
	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping("/sigilo-visualiza")
	public List<OpcaoParaSelect> retornarListaSigiloVisualiza() {
		return new TipoFluxoProcessoControlador(sessaoJwt).listarQuemVisualizaProcessoSigiloso();
	}


	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping("/sigilo-recebe")
	public List<OpcaoParaSelect> retornarListaSigiloRecebe() {
		return new TipoFluxoProcessoControlador(sessaoJwt).listarQuemRecebeProcessoSigiloso();
	}

	/**
	 * The boolean result is sent as a bare JSON true or false, with no wrapper object.
	 */
	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping("/pertence-cliente/{idCliente}")
	public boolean tipoFluxoPertenceAoClienteLogado(@PathVariable("idCliente") UUID idCliente) {
		return new TipoFluxoProcessoControlador(sessaoJwt).tipoFluxoPertenceAoClienteLogado(idCliente);
	}
	
}
