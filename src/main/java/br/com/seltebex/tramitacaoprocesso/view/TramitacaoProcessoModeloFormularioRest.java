/*
 * Exposes form models over HTTP under /modelo-formulario. Each handler builds a new
 * ModeloFormularioControlador from the sessaoJwt field inherited from TramitacaoProcessoBaseRest
 * and returns its result unchanged, so nothing is kept between requests. Reads need
 * LOGADO_PODE_LER, updating needs LOGADO_PODE_LER_ALTERAR, and creating or deleting needs the full
 * LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR level. A record can be fetched by numeric code or by
 * UUID, and two endpoints supply select options.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.formulario.ModeloFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.formulario.ModeloFormularioControlador;
import br.com.seltebex.tramitacaoprocesso.controller.formulario.ModeloFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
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
@RequestMapping("/modelo-formulario")
public class TramitacaoProcessoModeloFormularioRest extends TramitacaoProcessoBaseRest {

	public TramitacaoProcessoModeloFormularioRest() {
		// Passes this class's simple name to the base constructor.
		super(TramitacaoProcessoModeloFormularioRest.class.getSimpleName());
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping
	public ModeloFormularioListagem listar(
			final Integer skip, 
			final Integer take, 
			final String sort, 
			final String filter
	) {
		// skip, take, sort and filter are unannotated query parameters, so any that are absent
		// arrive as null. skip and take go through unchanged, so ?skip=20&take=10 hands 20 and 10
		// to the controller. sort and filter are first turned into the controller's types by the
		// shared converters.
		return new ModeloFormularioControlador(this.sessaoJwt).carregarTelaListagem(
				skip, take, TramitacaoProcessoSortConverter.convert(sort), TramitacaoProcessoFilterConverter.convert(filter)
		);
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/buscar-por-codigo/{codigo}")
	public ModeloFormulario buscarPorCodigo(@PathVariable("codigo") final Integer codigo) {
		// The path segment must bind to an Integer, so a value like /buscar-por-codigo/abc fails
		// in Spring's binding and never reaches the controller.
		return new ModeloFormularioControlador(this.sessaoJwt).buscarPorCodigo(codigo);
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/{id}")
	public ModeloFormulario buscar(@PathVariable("id") final UUID idModeloForm) {
		// Spring converts the segment to a UUID before the call, and a malformed value is rejected
		// at binding. The buscar-por-codigo route has two segments, so it never matches this
		// single-segment pattern.
		return new ModeloFormularioControlador(this.sessaoJwt).buscar(idModeloForm);
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
	@PostMapping
	public EsMensagens cadastrar(@RequestBody final ModeloFormulario formulario) {
		// The JSON body is deserialized into ModeloFormulario, and the outcome returns as messages
		// rather than as the saved record. Creating needs the full permission level, while
		// atualizar accepts LOGADO_PODE_LER_ALTERAR.
		return new ModeloFormularioControlador(this.sessaoJwt).cadastrar(formulario);
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
	@PutMapping("/{id}")
	public EsMensagens atualizar(@PathVariable("id") final UUID idModeloForm, @RequestBody final ModeloFormulario formulario) {
		// The id comes from the path and the data from the body, and both are handed to the
		// controller as separate arguments.
		return new ModeloFormularioControlador(this.sessaoJwt).atualizar(idModeloForm, formulario);
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
	@DeleteMapping("/{id}")
	public EsMensagens excluir(@PathVariable("id") final UUID idModeloForm) {
		return new ModeloFormularioControlador(this.sessaoJwt).excluir(idModeloForm);
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/listar-tipo-campo")
	public List<OpcaoParaSelect> listarTiposCampo(){
		return new ModeloFormularioControlador(this.sessaoJwt).listarTiposCampo();
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/sim-nao")
	public List<OpcaoParaSelect> listarSimNao() {
		// The sim/não options come straight from SimNao, with no controller or session involved.
		return SimNao.getOpcoes();
	}
}
