/*
 * Serves the general process search under the pesquisa-geral path: process listing, single-process
 * lookup, option lists for filter combos, report printing and analytic counts. Every endpoint
 * carries the LOGADO_PODE_LER permission annotation. Each one builds a fresh domain controller
 * from the inherited sessaoJwt and often passes the inherited request along, so this class holds
 * no state of its own between calls. Many lookups come in pairs: one takes idCliente from the
 * path, and the other passes null in that slot. Sort strings go through
 * TramitacaoProcessoSortConverter before any controller sees them.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.autorizacao.util.jwt.TokenServico;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.formulario.ModeloFormularioControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.analitico.ContagemTramitacoesVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.analitico.PermissaoAnaliticoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.EtapaProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.TipoDetalhamentoRelatorio;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.TipoRelatorio;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.TipoRelatorioPesquisaGeral;
import br.com.seltebex.tramitacaoprocesso.model.processo.OrigemProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoFilterConverter;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;
import br.com.seltebex.utils.front.OpcaoParaSelect;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.UUID;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("pesquisa-geral")
public class TramitacaoProcessoPesquisaGeralRest extends TramitacaoProcessoBaseRest
{
	/**
	 * Passes its own name to TramitacaoProcessoBaseRest, which also supplies the sessaoJwt and
	 * request fields used by every endpoint below.
	 */
	public TramitacaoProcessoPesquisaGeralRest()
	{
		super("TramitacaoProcessoPesquisaGeralRest");
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping(value = "/recuperar-cliente/{codEntidade}")
	public String recuperarCliente(@PathVariable("codEntidade") String codEntidade)
	{
		// Both a session and a user id inside it are needed to take the logged-in branch. A
		// session without a user id falls through to the path-code lookup.
		if (sessaoJwt != null && sessaoJwt.getIdUsuario() != null)
		{
			// The raw token is read from the current request so ContaControlador can forward it
			// with the session's client id for the TRAMITACAO_PROCESSO system.
			String tokenJwt = TokenServico.getTokenString(this.request);

			// Usuario logado: obtem o cliente da sessao
			return new ContaControlador().obterCliente(sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO).toString(), tokenJwt);
		}
		else
		{
			// With no logged user, the codEntidade from the path is the only lookup key, and no
			// token is sent.
			return new ContaControlador().obterCliente(codEntidade, null);
		}
	}

	/**
	 * skip and take are paging values handed straight to listarProcessosTramitacao. Query
	 * parameters that are absent bind as null. The remaining query parameters populate the
	 * ProcessoVO filter object.
	 */
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping(value = "/cliente/{idCliente}")
	public ProcessoFormularioListagem pesquisar(@PathVariable("idCliente") UUID idCliente, Integer skip, Integer take, String sort, ProcessoVO pesquisaGeral)
	{
		// Lista os processos da pesquisa geral
		return new ProcessoControlador(this.sessaoJwt).listarProcessosTramitacao(pesquisaGeral, true, skip, take, TramitacaoProcessoSortConverter.convertPesquisaGeral(sort), null, request);
	}

	/**
	 * Runs the same listing call with the same arguments, reached at the mapping root with no path
	 * segment.
	 */
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping
	public ProcessoFormularioListagem pesquisar(ProcessoVO pesquisaGeral, Integer skip, String sort, Integer take)
	{
		// Lista os processos da pesquisa geral
		return new ProcessoControlador(this.sessaoJwt).listarProcessosTramitacao(pesquisaGeral, true, skip, take, TramitacaoProcessoSortConverter.convertPesquisaGeral(sort), null, request);
	}

	/**
	 * Loads the full consultation form of one process. The request is passed so the controller can
	 * read request data alongside the session.
	 */
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/{id}")
	public ConsultaProcessoFormulario buscar(@PathVariable("id") UUID idProcesso)
	{
		// Retorna o formulario de consulta completa de um processo
		return new ConsultaProcessoControlador(this.sessaoJwt).buscar(idProcesso, request);
	}

	/**
	 * Options come straight from the SituacaoProcesso enum, so no controller or session is
	 * involved.
	 */
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/situacao-combo")
	public List<OpcaoParaSelect> getSituacaoCombo()
	{
		return SituacaoProcesso.getOpcoes();
	}

	/**
	 * Like the situation combo, this list is read from the OrigemProcesso enum alone.
	 */
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/origem-processo")
	public List<OpcaoParaSelect> getOrigemProcessoCombo()
	{
		return OrigemProcesso.getOpcoes();
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/local-tramitacao-combo")
	public LocalTramitacaoFormularioListagem getLocalTramitacaoCombo(Integer skip, Integer take, String sort, String filter)
	{
		// The fixed prefix restricts the listing to locations flagged active ('S'). The converted
		// user filter is appended after it, so the converter's output must be a fragment that can
		// follow that clause.
		return new LocalTramitacaoControlador(this.sessaoJwt).carregarTelaListagem(skip, take, TramitacaoProcessoSortConverter.convert(sort), " AND local.ativo = 'S' " + TramitacaoProcessoFilterConverter.convertToCombo(filter));
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/local-tramitacao-combo/{idCliente}")
	public LocalTramitacaoFormularioListagem getLocalTramitacaoCombo(@PathVariable("idCliente") UUID idCliente, Integer skip, Integer take, String sort, String filter)
	{
		// Same active-only restriction, with the client id from the path and null in the last
		// argument.
		return new LocalTramitacaoControlador(this.sessaoJwt).carregarTelaListagem(skip, take, TramitacaoProcessoSortConverter.convert(sort), " AND local.ativo = 'S' " + TramitacaoProcessoFilterConverter.convertToCombo(filter), idCliente, null);
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/tipo-fluxo-processo-combo")
	public List<OpcaoParaSelect> getTipoFluxoProcessoCombo(String filter, TipoCaracteristica caracteristica, String idFormulario)
	{
		// A null or blank idFormulario becomes null instead of reaching UUID.fromString. For
		// example, "" and "  " give null, while a malformed non-blank value makes UUID.fromString
		// throw IllegalArgumentException.
		return new TipoFluxoProcessoControlador(this.sessaoJwt).listar(TramitacaoProcessoFilterConverter.convertToCombo(filter), null, caracteristica, idFormulario != null && !idFormulario.isBlank() ? UUID.fromString(idFormulario) : null);
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/tipo-fluxo-processo-combo/{idCliente}")
	public List<OpcaoParaSelect> getTipoFluxoProcessoCombo(@PathVariable("idCliente") UUID idCliente, String filter, TipoCaracteristica caracteristica, String idFormulario)
	{
		// Identical conversion of idFormulario, with the path idCliente in place of the null
		// client passed by the unscoped variant.
		return new TipoFluxoProcessoControlador(this.sessaoJwt).listar(TramitacaoProcessoFilterConverter.convertToCombo(filter), idCliente, caracteristica, idFormulario != null && !idFormulario.isBlank() ? UUID.fromString(idFormulario) : null);
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/tipo-fluxo-processo/{idTipoFluxoProcesso}/fases")
	public List<OpcaoParaSelect> getFaseCombo(@PathVariable("idTipoFluxoProcesso") UUID idTipoFluxoProcesso)
	{
		// Lists the phases of one flow type, with null as the client.
		return new TipoFluxoProcessoControlador(this.sessaoJwt).listarFasesProcesso(idTipoFluxoProcesso, null);
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/tipo-fluxo-processo/{idTipoFluxoProcesso}/{idCliente}/fases")
	public List<OpcaoParaSelect> getFaseCombo(@PathVariable("idTipoFluxoProcesso") UUID idTipoFluxoProcesso, @PathVariable("idCliente") UUID idCliente)
	{
		// Client-scoped phase list for the same flow type.
		return new TipoFluxoProcessoControlador(this.sessaoJwt).listarFasesProcesso(idTipoFluxoProcesso, idCliente);
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/tipo-fluxo-processo/{idTipoFluxoProcesso}/etapas")
	public EtapaProcessoFormularioListagem getEtapaCombo(@PathVariable("idTipoFluxoProcesso") UUID idTipoFluxoProcesso, String fase)
	{
		// The optional fase query value is passed through with the flow type id to list its steps.
		return new TipoFluxoProcessoControlador(this.sessaoJwt).listarEtapasProcesso(idTipoFluxoProcesso, null, fase);
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/tipo-fluxo-processo/{idTipoFluxoProcesso}/{idCliente}/etapas")
	public EtapaProcessoFormularioListagem getEtapaCombo(@PathVariable("idTipoFluxoProcesso") UUID idTipoFluxoProcesso, @PathVariable("idCliente") UUID idCliente, String fase)
	{
		// Client-scoped step listing, with fase handled as in the unscoped route.
		return new TipoFluxoProcessoControlador(this.sessaoJwt).listarEtapasProcesso(idTipoFluxoProcesso, idCliente, fase);
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/lista-pessoa-local/{idLocalTramitacao}")
	public List<OpcaoParaSelect> listaPessoaLocalTramitacao(@PathVariable("idLocalTramitacao") UUID idLocalTramitacao)
	{
		// Returns the people linked to one processing location as select options, with null as the
		// client.
		return new LocalTramitacaoControlador(this.sessaoJwt).buscarPessoasPorIdLocalTramitacao(idLocalTramitacao, null);
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/lista-pessoa-local/{idLocalTramitacao}/{idCliente}")
	public List<OpcaoParaSelect> listaPessoaLocalTramitacao(@PathVariable("idLocalTramitacao") UUID idLocalTramitacao, @PathVariable("idCliente") UUID idCliente)
	{
		// Same lookup with the client id taken from the path.
		return new LocalTramitacaoControlador(this.sessaoJwt).buscarPessoasPorIdLocalTramitacao(idLocalTramitacao, idCliente);
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@PostMapping(value = "/imprimir/cliente/{idCliente}")
	public void imprimir(@PathVariable("idCliente") UUID idCliente, ProcessoVO request, HttpServletResponse response, String sort)
	{
		// The report format is fixed to PDF here. The output is written to the servlet response,
		// which is why the method returns nothing. The ProcessoVO parameter named request shadows
		// the inherited request field inside this method.
		new ConsultaProcessoControlador(this.sessaoJwt).imprimirPesquisaGeral(request, idCliente, null, response, TipoRelatorio.PDF, null, TramitacaoProcessoSortConverter.convertPesquisaGeral(sort));
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@PostMapping(value = "/imprimir")
	public void imprimir(ProcessoVO pesquisaGeral, HttpServletResponse response, String sort)
	{
		// PDF print of the general search without a client id, passing the inherited request.
		new ConsultaProcessoControlador(this.sessaoJwt).imprimirPesquisaGeral(pesquisaGeral, null, this.request, response, TipoRelatorio.PDF, null, TramitacaoProcessoSortConverter.convertPesquisaGeral(sort));
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@PostMapping(value = "/relatorios")
	public void imprimir(@RequestParam TipoRelatorio tipoRelatorio, @RequestParam(required = false) TipoRelatorioPesquisaGeral tipoRelatorioPesquisaGeral, @RequestParam(required = false) TipoDetalhamentoRelatorio detalhamento, ProcessoVO pesquisaGeral, HttpServletResponse response, String sort)
	{
		// Unlike the imprimir routes, the format comes from the required tipoRelatorio parameter.
		// The report variant and detail level are optional and arrive as null when omitted.
		new ConsultaProcessoControlador(this.sessaoJwt).imprimirPesquisaGeral(pesquisaGeral, null, this.request, response, tipoRelatorio, null, TramitacaoProcessoSortConverter.convertPesquisaGeral(sort), tipoRelatorioPesquisaGeral, detalhamento);
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@PostMapping(value = "/relatorios/cliente/{idCliente}")
	public void imprimir(@RequestParam TipoRelatorio tipoRelatorio, @PathVariable("idCliente") UUID idCliente, @RequestParam(required = false) TipoRelatorioPesquisaGeral tipoRelatorioPesquisaGeral, @RequestParam(required = false) TipoDetalhamentoRelatorio detalhamento, ProcessoVO pesquisaGeral, HttpServletResponse response, String sort)
	{
		// Client-scoped variant of the configurable report, writing to the response in the same
		// way.
		new ConsultaProcessoControlador(this.sessaoJwt).imprimirPesquisaGeral(pesquisaGeral, idCliente, this.request, response, tipoRelatorio, null, TramitacaoProcessoSortConverter.convertPesquisaGeral(sort), tipoRelatorioPesquisaGeral, detalhamento);
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@PostMapping(value = "/relatorios/analitico/contar")
	public ContagemTramitacoesVO contarTramitacoesAnalitico(ProcessoVO pesquisaGeral)
	{
		// Returns a count of the analytic report's processing records for the given search filter,
		// with null as the client.
		return new ConsultaProcessoControlador(this.sessaoJwt).contarTramitacoesAnalitico(pesquisaGeral, null, this.request);
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@PostMapping(value = "/relatorios/analitico/contar/cliente/{idCliente}")
	public ContagemTramitacoesVO contarTramitacoesAnalitico(@PathVariable("idCliente") UUID idCliente, ProcessoVO pesquisaGeral)
	{
		// Same count, scoped to the path client id.
		return new ConsultaProcessoControlador(this.sessaoJwt).contarTramitacoesAnalitico(pesquisaGeral, idCliente, this.request);
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping(value = "/relatorios/analitico/permissao")
	public PermissaoAnaliticoVO permissaoRelatorioAnalitico()
	{
		// Asks ConsultaProcessoControlador whether the current session may use the analytic
		// report. Only the request is passed; no filter is involved.
		return new ConsultaProcessoControlador(this.sessaoJwt).permissaoRelatorioAnalitico(this.request);
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/listar-tipo-caracteristica")
	public List<OpcaoParaSelect> listarTipoCaracteristica()
	{
		// Characteristic options are read from the TipoCaracteristica enum.
		return TipoCaracteristica.getOpcoes();
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/lista-modelo-form")
	public List<OpcaoParaSelect> listarModeloFormulario()
	{
		// Both arguments to carregarListagemSelect are null here.
		return new ModeloFormularioControlador(this.sessaoJwt).carregarListagemSelect(null, null);
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/entidade-combo")
	public List<OpcaoParaSelect> listarEntidadesComTramiteEntreEntidades()
	{
		// Entity options are built by ConsultaProcessoControlador from the session alone; this
		// endpoint takes no query parameters.
		return new ConsultaProcessoControlador(this.sessaoJwt).listarEntidadesComTramiteEntreEntidades();
	}
}
