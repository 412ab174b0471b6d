package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.NotificacaoController;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.RetornoNotificacaoProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoFilterConverter;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 
 * Rest que efetua as funcionalidades do módulo de Notificação/Processo
 *
 */
@RestController
@RequestMapping("/notificaoProcesso")
public class TramitacaoProcessoNotificaoProcessoRest extends TramitacaoProcessoBaseRest {

	public TramitacaoProcessoNotificaoProcessoRest() {
		super(TramitacaoProcessoNotificaoProcessoRest.class.getSimpleName());
	}

	/**
	 * Carrega as notificações de processos
	 * 
	 * @return
	 */
	@AcessoPublico
	@GetMapping("/processoQuantidade")
	public RetornoNotificacaoProcessoVO notificacaoProcesso() {
		// Every route in this class is @AcessoPublico. The inherited sessaoJwt and request are
		// forwarded as they are, and the two trailing arguments are passed as null.
		return new NotificacaoController(sessaoJwt).carregarNotificacaoProcesso(request, null, null);
	}

	/**
	 * Carrega a quantidade de meus processos abertos
	 * 
	 * @param skip
	 * @param sort
	 * @param tipoConsulta
	 * @param processosTramitadosNaWeb
	 * @return
	 */
	@AcessoPublico
	@GetMapping("/meusProcessosAbertos")
	public ProcessoFormularioListagem meusProcessosAbertos(final Integer skip, final String sort,
			final String tipoConsulta, final Boolean processosTramitadosNaWeb) {
		// The page size is fixed at 10, so callers set only skip and no take parameter is read.
		// The last two arguments, which the local routes fill with idLocalTramitacao and
		// autorOcorrencia, are null here.
		return new NotificacaoController(sessaoJwt).procurar(request, skip, 10,
				TramitacaoProcessoSortConverter.convertPesquisaTramitacao(sort), tipoConsulta, processosTramitadosNaWeb,
				null, null);
	}

	/**
	 * Carrega a quantidade de meus processos atrasados
	 * 
	 * @param skip
	 * @param sort
	 * @param tipoConsulta
	 * @param processosTramitadosNaWeb
	 * @return
	 */
	@AcessoPublico
	@GetMapping("/meusProcessosAtrasados")
	public ProcessoFormularioListagem meusProcessosAtrasados(final Integer skip, final String sort,
			final String tipoConsulta, final Boolean processosTramitadosNaWeb) {
		// This call is identical to the one in meusProcessosAbertos. Any difference in the result
		// has to come from the tipoConsulta the client sends, not from the route.
		return new NotificacaoController(sessaoJwt).procurar(request, skip, 10,
				TramitacaoProcessoSortConverter.convertPesquisaTramitacao(sort), tipoConsulta, processosTramitadosNaWeb,
				null, null);
	}

	/**
	 * Carrega a quantidade de processos abertos do meu local
	 * 
	 * @param skip
	 * @param sort
	 * @param tipoConsulta
	 * @param processosTramitadosNaWeb
	 * @return
	 */
	@AcessoPublico
	@GetMapping("/processosAbertosLocal")
	public ProcessoFormularioListagem processosAbertosLocal(final Integer skip, final String sort,
			final String tipoConsulta, final Boolean processosTramitadosNaWeb, final String idLocalTramitacao,
			Integer autorOcorrencia) {
		// Also fixed at 10 per page. idLocalTramitacao is passed as an unparsed String, and
		// autorOcorrencia is null when the client omits it.
		return new NotificacaoController(sessaoJwt).procurar(request, skip, 10,
				TramitacaoProcessoSortConverter.convertPesquisaTramitacao(sort), tipoConsulta, processosTramitadosNaWeb,
				idLocalTramitacao, autorOcorrencia);
	}

	/**
	 * Rota que carrega a quantidade de processos atrasados do meu local
	 * 
	 * @param skip
	 * @param sort
	 * @param tipoConsulta
	 * @param processosTramitadosNaWeb
	 * @return
	 */
	@AcessoPublico
	@GetMapping("/processosAtrasadosLocal")
	public ProcessoFormularioListagem processosAtrasadosLocal(final Integer skip, final String sort,
			final String tipoConsulta, final Boolean processosTramitadosNaWeb, final String idLocalTramitacao,
			Integer autorOcorrencia) {
		// Same call as processosAbertosLocal. Only tipoConsulta and the other client-sent values
		// can make the results differ.
		return new NotificacaoController(sessaoJwt).procurar(request, skip, 10,
				TramitacaoProcessoSortConverter.convertPesquisaTramitacao(sort), tipoConsulta, processosTramitadosNaWeb,
				idLocalTramitacao, autorOcorrencia);
	}

	/**
	 * Rota que carrega a quantidade de documentos criados pelo usuário
	 * 
	 * @param skip
	 * @param take
	 * @param sort
	 * @param filter
	 * @return
	 */
	@AcessoPublico
	@GetMapping("/documentoCriadosUsuario")
	public DocumentoFormularioListagem documentoCriadosUsuario(final Integer skip, final Integer take, final String sort,
			final String filter) {
		// Unlike the process routes above, take comes from the caller. Sort goes through the
		// generic convert rather than convertPesquisaTramitacao.
		return new NotificacaoController(sessaoJwt).procurarDocumentos(skip, take,
				TramitacaoProcessoSortConverter.convert(sort), TramitacaoProcessoFilterConverter.convert(filter));
	}

}
