/*
 * Endpoints under /anexo-assinado for checking signed attachments and authentication forms by code
 * and for downloading an attachment's original file. The lookups come in pairs: one form takes
 * only the code and passes null as the client to AnexoControlador, and the other adds an idCliente
 * path segment and passes it through. The two-argument forms are public. The single-code
 * attachment and form lookups need a logged-in reader, while the single-code download is public.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.autorizacao.util.jwt.TokenServico;
import br.com.seltebex.tramitacaoprocesso.controller.AnexoAssinadoVO;
import br.com.seltebex.tramitacaoprocesso.controller.FichaAutenticacaoVO;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoVO;

import java.util.UUID;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/anexo-assinado")
public class TramitacaoProcessoAnexoAssinadoRest extends TramitacaoProcessoBaseRest {

	public TramitacaoProcessoAnexoAssinadoRest() {
		super("TramitacaoProcessoAnexoAssinadoRest");
	}

	@AcessoPublico
	@GetMapping(value = "/recuperar-cliente/{codEntidade}")
	public String listar(@PathVariable("codEntidade") String codEntidade) {
		// sessaoJwt is checked for null before getIdUsuario because this route is public. With a
		// logged-in user, the client comes from the session and codEntidade is ignored; otherwise
		// codEntidade is sent with a null token.
		if (sessaoJwt != null && sessaoJwt.getIdUsuario() != null) {
			String tokenJwt = TokenServico.getTokenString(request);
			return new ContaControlador().obterCliente(sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO).toString(), tokenJwt);
		}
		return new ContaControlador().obterCliente(codEntidade, null);
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping(value = "/{codigoAutenticidade}")
	public AnexoAssinadoVO buscarAnexoAssinado(@PathVariable("codigoAutenticidade") UUID codigoAutenticidade) {
		return new AnexoControlador(sessaoJwt).buscarAnexoAssinado(codigoAutenticidade, null);
	}

	/**
	 * codigoFicha stays a String rather than a UUID, so any segment reaches the controller without
	 * being parsed.
	 */
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping(value = "/ficha-autenticacao/{codigoFicha}")
	public FichaAutenticacaoVO buscarAnexoAssinado(@PathVariable("codigoFicha") String codigoFicha) {
		return new AnexoControlador(sessaoJwt).buscarDadosAutenticacaoFicha(codigoFicha, null);
	}

	@AcessoPublico
	@GetMapping(value = "/ficha-autenticacao/{codigoFicha}/{idCliente}")
	public FichaAutenticacaoVO buscarAnexoAssinado(@PathVariable("codigoFicha") String codigoFicha, @PathVariable("idCliente") UUID idCliente) {
		return new AnexoControlador(sessaoJwt).buscarDadosAutenticacaoFicha(codigoFicha, idCliente);
	}

	/**
	 * Spring ranks patterns with fewer variables first. Two-segment paths that start with
	 * recuperar-cliente, ficha-autenticacao or baixar-anexo-original therefore go to those routes,
	 * and only other pairs reach this one. Here the first segment must parse as a UUID.
	 */
	@AcessoPublico
	@GetMapping(value = "/{codigoAutenticidade}/{idCliente}")
	public AnexoAssinadoVO buscarAnexoAssinado(@PathVariable("codigoAutenticidade") UUID codigoAutenticidade, @PathVariable("idCliente") UUID idCliente) {
		return new AnexoControlador(sessaoJwt).buscarAnexoAssinado(codigoAutenticidade, idCliente);
	}

	@AcessoPublico
	@GetMapping(value = "/baixar-anexo-original/{codigoAutenticidade}")
	public AnexoVO buscarArquivoOriginal(@PathVariable("codigoAutenticidade") UUID codigoAutenticidade) {
		// The client is null here, so only the code selects the file.
		return new AnexoControlador(sessaoJwt).buscarArquivoOriginal(codigoAutenticidade, null);
	}

	@AcessoPublico
	@GetMapping(value = "/baixar-anexo-original/{codigoAutenticidade}/{idCliente}")
	public AnexoVO buscarArquivoOriginal(@PathVariable("codigoAutenticidade") UUID codigoAutenticidade, @PathVariable("idCliente") UUID idCliente) {
		return new AnexoControlador(sessaoJwt).buscarArquivoOriginal(codigoAutenticidade, idCliente);
	}
}
