/*
 * Maintains places under /local: a paged and filtered listing, reading and updating one record by
 * its integer id, and a yes/no option list. The listing converts the raw sort and filter strings
 * before the controller runs, and every method builds a new controller from the inherited session.
 * Reads need read permission and the update needs read and change.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.local.LocalControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.LocalFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.local.LocalFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoFilterConverter;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/local")
public class TramitacaoProcessoLocalRest extends TramitacaoProcessoBaseRest {

	public TramitacaoProcessoLocalRest() {
		super("TramitacaoProcessoLocalRest");
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping
	public LocalFormularioListagem listar(
			Integer skip, 
			Integer take, 
			String sort, 
			String filter) {
		// skip and take pass through as given, null when absent; sort and filter are turned into
		// the controller's forms by the shared converters.
		return new LocalControlador(this.sessaoJwt).carregarTelaListagem(
				skip, 
				take, 
				TramitacaoProcessoSortConverter.convert(sort), 
				TramitacaoProcessoFilterConverter.convert(filter));
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/{id}")
	public LocalFormulario buscar(@PathVariable("id") Integer idLocalExercicio) {
		// The path id is an Integer, not a UUID as in other resources, and a non-numeric value is
		// refused before this method runs.
		return new LocalControlador(this.sessaoJwt).buscar(idLocalExercicio);
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
	@PutMapping("/{id}")
	public EsMensagens atualizar(
			@PathVariable("id") Integer idLocalExercicio, 
			@RequestBody LocalFormulario formulario) {
		// The path id and the body form go separately, so the id in the URL picks the record
		// whatever the body holds.
		return new LocalControlador(this.sessaoJwt).atualizar(idLocalExercicio, formulario);
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/listar-sim-nao")
	public List<OpcaoParaSelect> listarSimNao() {
		// The options come from SimNao itself, without a controller.
		return SimNao.getOpcoes();
	}
}
