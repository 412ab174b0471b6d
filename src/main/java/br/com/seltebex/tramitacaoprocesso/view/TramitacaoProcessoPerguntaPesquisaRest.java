/*
 * Manages survey questions under /pergunta-pesquisa, building a new PesquisaControlador from the
 * inherited sessaoJwt for each request. Create and update do not take a JSON body. They read the
 * question as a JSON string in a plain request parameter named values and parse it with
 * TratadorJson. Update and delete take the record id as a string parameter named key, not as a
 * path variable. The read routes supply the paged question listing, the answer types and a sim/não
 * combo wrapped in FormularioComboBox.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.FormularioComboBox;
import br.com.seltebex.tramitacaoprocesso.controller.TratadorJson;
import br.com.seltebex.tramitacaoprocesso.controller.pesquisa.satisfacao.PerguntaPesquisaFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.pesquisa.satisfacao.PerguntaPesquisaVO;
import br.com.seltebex.tramitacaoprocesso.controller.pesquisa.satisfacao.PesquisaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pesquisa.satisfacao.TipoRespostaFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoFilterConverter;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.UUID;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/pergunta-pesquisa")
public class TramitacaoProcessoPerguntaPesquisaRest extends TramitacaoProcessoBaseRest {

	public TramitacaoProcessoPerguntaPesquisaRest() {
		super(TramitacaoProcessoPerguntaPesquisaRest.class.getSimpleName());
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping
	public PerguntaPesquisaFormularioListagem listar(
			final Integer skip, 
			final Integer take, 
			final String sort, 
			final String filter
	) {
		// skip and take pass through unchanged, and sort and filter are converted by the shared
		// converters. Any of them left out of the query arrives as null.
		return new PesquisaControlador(this.sessaoJwt).carregarTelaListagem(
				skip, take, TramitacaoProcessoSortConverter.convert(sort), TramitacaoProcessoFilterConverter.convert(filter)
		);
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
	@PostMapping
	public EsMensagens cadastrar(final String values) {
		// values is bound from a request parameter, not the body, so the client must send the
		// serialized question as a field. It is parsed into PerguntaPesquisaVO before the
		// controller is created.
		PerguntaPesquisaVO pergunta = TratadorJson.tratarJson(values, PerguntaPesquisaVO.class);
		
		return new PesquisaControlador(this.sessaoJwt).cadastrar(pergunta);
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
	@PutMapping
	public EsMensagens atualizar(final String values, final String key) {
		PerguntaPesquisaVO pergunta = TratadorJson.tratarJson(values, PerguntaPesquisaVO.class);
		
		// key must be a UUID in text form. UUID.fromString throws IllegalArgumentException for a
		// malformed value and NullPointerException when key is absent, and both happen before the
		// controller is reached.
		return new PesquisaControlador(this.sessaoJwt).atualizar(UUID.fromString(key), pergunta);
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
	@DeleteMapping
	public EsMensagens excluir(final String key) {
		// key is handled the same way as in atualizar, so a missing or malformed key throws before
		// any deletion is attempted.
		return new PesquisaControlador(this.sessaoJwt).excluir(UUID.fromString(key));
	}
	
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/tipo-resposta")
	public TipoRespostaFormularioListagem listarTipoResposta() {
		return new PesquisaControlador(this.sessaoJwt).carregarListaTipoResposta();
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/sim-nao")
	public FormularioComboBox simNaoDataSource() {
		// The combo wrapper is built here from SimNao's options instead of in a controller.
		FormularioComboBox formulario = new FormularioComboBox();
		
		// setData must run before setTotalCount, because the count is read back through getData().
		// A list of n options yields a totalCount of n.
		formulario.setData(SimNao.getOpcoes());
		formulario.setTotalCount(formulario.getData().size());
		
		return formulario;
	}
}
