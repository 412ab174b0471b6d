/*
 * Handles the review of externally submitted processes under /liberacao-processo-externo: listing
 * and reading them, combo data for situations and process types, and the actions that delete an
 * attachment, accept or reject. Every method builds a new controller from the inherited session.
 * Permission grows with effect: the reads need read access, accept and reject need read and
 * change, attachment deletion needs the full level, and the form model is public.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.formulario.ModeloFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.formulario.ModeloFormularioControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.liberacao.LiberacaoProcessoExternoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.liberacao.LiberacaoProcessoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.processo.liberacao.PesquisaLiberacaoProcessoExterno;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoConsultaProcesso;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoFilterConverter;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/liberacao-processo-externo")
public class TramitacaoProcessoLiberacaoProcessoExternoRest extends TramitacaoProcessoBaseRest {
	
	public TramitacaoProcessoLiberacaoProcessoExternoRest(){
		super("TramitacaoProcessoLiberacaoProcessoExternoRest");
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping
	public ProcessoFormularioListagem listarPesquisa(PesquisaLiberacaoProcessoExterno pesquisa){
		// Fixed arguments true and SimNao.N go with the query criteria, and the current request is
		// passed through.
		return new LiberacaoProcessoExternoControlador(this.sessaoJwt).listar(pesquisa, true, SimNao.N, request);
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/situacao-combo")
	public List<OpcaoParaSelect> getSituacaoCombo() {
		// Each situation becomes an option whose value is the enum name and whose label is its
		// description, in the order the enum method returns.
		return SituacaoConsultaProcesso.getSituacaoConsultaProcesso()
				.stream()
				.map(s -> new OpcaoParaSelect(s.name(), s.getDescricao()))
				.collect(Collectors.toList());
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/{id}")
	public LiberacaoProcessoFormulario buscar(@PathVariable("id") UUID idProcesso) {
		return new LiberacaoProcessoExternoControlador(this.sessaoJwt).buscar(idProcesso);
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping(value = "/tipo-processo-combo")
	public TipoFluxoProcessoFormularioListagem listarTipoProcesso(
			Integer skip, 
			Integer take, 
			String sort, 
			String filter) {
		// The fixed condition limits the combo to types with ativo 'S' and interno 'N'; the
		// converted user filter is appended after it, so it can narrow the list but runs after
		// that restriction.
		return new TipoFluxoProcessoControlador(this.sessaoJwt).carregarTelaListagem(
				skip, take, 
				TramitacaoProcessoSortConverter.convert(sort), 
				" AND ativo = 'S' AND interno = 'N' " + TramitacaoProcessoFilterConverter.convertToCombo(filter));
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
	@PutMapping("/deletar-anexo/{idProcesso}/{idAnexo}/{motivo}")
	public EsMensagens deletarAnexo(
			@PathVariable("idProcesso") UUID idProcesso,
			@PathVariable("idAnexo") UUID idAnexo,
			@PathVariable("motivo") String motivo) {
		// Both ids must parse as UUIDs, and the reason travels as a path segment.
		return new LiberacaoProcessoExternoControlador(this.sessaoJwt).deletarAnexo(idProcesso, idAnexo, motivo);
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
	@PutMapping("/aceitar/{idProcesso}/{idTipoFluxoProcesso}")
	public EsMensagens aceitar(
			@PathVariable("idProcesso") UUID idProcesso,
			@PathVariable("idTipoFluxoProcesso") UUID idTipoFluxoProcesso) {
		// Accepting names the flow type to assign, so the process is attached to a chosen type at
		// this step.
		return new LiberacaoProcessoExternoControlador(this.sessaoJwt).aceitar(idProcesso, idTipoFluxoProcesso);
	}
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
	@PutMapping("/rejeitar/{idProcesso}")
	public EsMensagens rejeitar(
			@PathVariable("idProcesso") UUID idProcesso,
			String motivo) {
		// Unlike deletarAnexo, motivo has no annotation and binds from a query parameter, so it
		// stays null when absent.
		return new LiberacaoProcessoExternoControlador(this.sessaoJwt).rejeitar(idProcesso, motivo);
	}	

	@AcessoPublico
	@GetMapping("/formulario/{idProcesso}")
	public ModeloFormulario buscarModeloFormulario(@PathVariable("idProcesso") UUID idProcesso) {
		// Open to public callers, yet the session is still handed to the controller; the second
		// argument is always null.
		return new ModeloFormularioControlador(this.sessaoJwt).buscarFormularioProcesso(idProcesso, null);
	}
		
}
