/*
 * Backs the batch process-management screen under /gerenciamento-processo: a paged search, combo
 * lists of process types and of their stages, and the batch flow that builds a unified occurrence
 * model, lists attachments and records occurrences for a set of process ids. Every method builds a
 * new controller from the inherited session. The three batch endpoints work as a sequence on the
 * same selection: the model and attachment calls take the same id-list body type and need only
 * read permission, while recording needs the full read, change, insert and delete level.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.gerenciamento.processo.GerenciamentoProcessoController;
import br.com.seltebex.tramitacaoprocesso.controller.gerenciamento.processo.GerenciamentoProcessoGravarOcorrenciaLoteVO;
import br.com.seltebex.tramitacaoprocesso.controller.gerenciamento.processo.GerenciamentoProcessoOcorrenciaUnificadaFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.gerenciamento.processo.GerenciamentoProcessoidsProcessosATramitarVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/gerenciamento-processo")
public class TramitacaoProcessoGerenciamentoProcessoRest extends TramitacaoProcessoBaseRest  {
	
	public TramitacaoProcessoGerenciamentoProcessoRest() {
		super("TramitacaoProcessoGerenciamentoProcessosRest");		
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping(value="/pesquisar")
	public ProcessoFormularioListagem index(ProcessoVO processoRequest, Integer skip, Integer take, String sort) {
		// ProcessoVO binds from query parameters; skip and take stay null when absent; the raw
		// sort string is turned into the search-specific order form before the controller runs,
		// and the current request is passed through to it.
		return new GerenciamentoProcessoController(this.sessaoJwt).listarProcessosTramitacao(processoRequest, skip, take, TramitacaoProcessoSortConverter.convertPesquisaTramitacao(sort),this.request);	
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping(value="/select-tipo-processo")
	public List<OpcaoParaSelect> selectTipoProcesso() {
		// All four arguments to listar are null here, and the options come back unchanged.
		List<OpcaoParaSelect> tipoFluxoProcessoList = 
				new TipoFluxoProcessoControlador(this.sessaoJwt).listar(null, null, null, null);		
		return tipoFluxoProcessoList;
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@PostMapping(value = "/modelo-ocorrencia-tramitacao-lote")
	public GerenciamentoProcessoOcorrenciaUnificadaFormulario criarOcorrenciaUnificada(
			@RequestBody GerenciamentoProcessoidsProcessosATramitarVO processos) {
		// POST carries the selected process ids in the body; read permission is enough here, and
		// storing the result goes through gravar-ocorrencia-lote.
		return	new GerenciamentoProcessoController(this.sessaoJwt).criarOcorrenciaUnificada(processos);
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping(value="/select-etapas-tipo-processo/{idTipoFluxoProcesso}")
	public List<OpcaoParaSelect> selectEtapasTipoProcesso(@PathVariable("idTipoFluxoProcesso") UUID idTipoFluxoProcesso) {
		// The id is only passed on, with a null second argument, and nothing checks whether the
		// type exists before the stages are listed.
		List<EtapaProcessoModel> etapaTipoFluxoProcessoList = 
				new TipoFluxoProcessoControlador(this.sessaoJwt).listarEtapasTipoProcesso(idTipoFluxoProcesso, null);
		// Each stage becomes an option keyed by its stage id and labelled fase + "/" + nome, in
		// list order: fase 2 and nome "Analise" give "2/Analise"; a null fase gives "null/Analise"
		// by string concatenation.
		List<OpcaoParaSelect> opcoesParaSelect =
				etapaTipoFluxoProcessoList.stream()
					.map(t -> new OpcaoParaSelect(t.getIdEtapaProcesso(), t.getFase() + "/" + t.getNome()))
					.collect(Collectors.toList());
		return opcoesParaSelect;
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@PostMapping(value = "/lista-anexo-lote")
	public List<AnexoVO> listaAnexos(@RequestBody GerenciamentoProcessoidsProcessosATramitarVO processos){
		// Takes the same id-list body as the occurrence-model call, so the client can send one
		// selection to both.
		return	new GerenciamentoProcessoController(this.sessaoJwt).carregarAnexoListagemPorListaIdProcesso(processos);
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
	@PostMapping(value = "/gravar-ocorrencia-lote")
	public EsMensagens gravarOcorrencia(@RequestBody GerenciamentoProcessoGravarOcorrenciaLoteVO request) {
		// The body parameter is named request, hiding the inherited request field inside this
		// method, so only the body reaches the controller.
		return new GerenciamentoProcessoController(this.sessaoJwt).gravarOcorrencia(request);
	}
}
