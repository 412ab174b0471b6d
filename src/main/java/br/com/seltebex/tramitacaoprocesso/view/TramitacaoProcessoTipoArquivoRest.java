/*
 * Serves the /tipo-arquivo HTTP resource: a paged listing, fetching one record by UUID, creating,
 * updating and deleting, plus a list of file-format options. Each handler is guarded by a
 * @RequerPermissao level and delegates to a new TipoArquivoControlador built from the sessaoJwt
 * inherited from TramitacaoProcessoBaseRest. No state is kept between requests, and sort and
 * filter text passes through the shared converters before reaching the controller.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import static br.com.seltebex.autorizacao.util.constantes.NivelPermissao.*;

import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.arquivo.TipoArquivoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.arquivo.TipoArquivoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.arquivo.TipoArquivoFormularioListagem;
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
@RequestMapping("/tipo-arquivo")
public class TramitacaoProcessoTipoArquivoRest extends TramitacaoProcessoBaseRest {

	/**
	 * Spring creates the bean through this only constructor, which hands the class name to the
	 * base class.
	 */
	public TramitacaoProcessoTipoArquivoRest() {
		super("TramitacaoProcessoTipoArquivoRest");
	}
	
	/**
	 * skip, take, sort and filter have no binding annotation, so Spring fills them from request
	 * parameters of the same name and leaves them null when absent.
	 */
	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping
	public TipoArquivoFormularioListagem listar(Integer skip, Integer take, String sort, String filter) {
		// The final argument is null here, while the client-scoped listing under
		// /tipo-fluxo-processo/lista-tipo-arquivo/{idCliente} passes a client UUID in that
		// position.
		return new TipoArquivoControlador(sessaoJwt).carregarTelaListagem(skip, take, TramitacaoProcessoSortConverter.convert(sort), TramitacaoProcessoFilterConverter.convert(filter),null);
	}

	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping("/{id}")
	public TipoArquivoFormulario buscar(@PathVariable("id") UUID idTipoArquivo) {
		// Passes null as the second argument; the
		// /tipo-fluxo-processo/tipo-arquivo/{id}/{idTipoFluxoProcesso} route supplies a flow-type
		// UUID there instead.
		return new TipoArquivoControlador(sessaoJwt).buscar(idTipoArquivo, null);
	}

	/**
	 * Creating needs the full read, change, insert and delete level, while updating below needs
	 * only read and change.
	 */
	@RequerPermissao(permissao = LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
	@PostMapping
	public EsMensagens cadastrar(@RequestBody TipoArquivoFormulario formulario) {
		return new TipoArquivoControlador(sessaoJwt).cadastrar(formulario);
	}

	@RequerPermissao(permissao = LOGADO_PODE_LER_ALTERAR)
	@PutMapping("/{id}")
	public EsMensagens atualizar(@PathVariable("id") UUID idTipoArquivo, @RequestBody TipoArquivoFormulario formulario) {
		return new TipoArquivoControlador(sessaoJwt).atualizar(idTipoArquivo, formulario);
	}

	@RequerPermissao(permissao = LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
	@DeleteMapping("/{id}")
	public EsMensagens excluir(@PathVariable("id") UUID idTipoArquivo) {
		return new TipoArquivoControlador(sessaoJwt).excluir(idTipoArquivo);
	}

	@RequerPermissao(permissao = LOGADO_PODE_LER)
	@GetMapping("/formato-arquivo")
	public List<OpcaoParaSelect> listarFormatoArquivo() {
		return new TipoArquivoControlador(sessaoJwt).listarFormatoArquivo();
	}


	
}
