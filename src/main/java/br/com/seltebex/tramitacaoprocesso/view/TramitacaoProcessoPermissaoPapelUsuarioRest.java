/*
 * Lists and updates which users hold a given permission role under /permissao-papel-usuario. Both
 * listar-usuarios and atualizar-usuarios require the query parameters comLiberacao (a SimNao) and
 * papel (a PermissaoPapel). The update body is the same PessoaFormularioListagem type that the
 * listing returns. Each call builds a new PermissaoPapelUsuarioControlador from the inherited
 * sessaoJwt, while the role combo comes straight from PermissaoPapel.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.permissao.papel.usuario.PermissaoPapel;
import br.com.seltebex.tramitacaoprocesso.controller.permissao.papel.usuario.PermissaoPapelUsuarioControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoFilterConverter;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/permissao-papel-usuario")
public class TramitacaoProcessoPermissaoPapelUsuarioRest extends TramitacaoProcessoBaseRest {

	public TramitacaoProcessoPermissaoPapelUsuarioRest() {
		super(TramitacaoProcessoPermissaoPapelUsuarioRest.class.getSimpleName());
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/papel-combo")
	public List<OpcaoParaSelect> getPapelCombo() {
		return PermissaoPapel.getOpcoes();
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/listar-usuarios")
	public PessoaFormularioListagem getListarUsuarios(
			@RequestParam final SimNao comLiberacao,
			@RequestParam PermissaoPapel papel,
			final Integer skip,
			final Integer take,
			final String sort,
			final String filter
	) {
		// comLiberacao and papel are required @RequestParam enums. Omitting either one, or sending
		// a name that matches no constant, fails binding before this method runs. skip, take, sort
		// and filter are optional; sort and filter are converted and the others pass through
		// unchanged.
		return new PermissaoPapelUsuarioControlador(sessaoJwt).carregarTelaListagem(
				comLiberacao,
				papel,
				skip,
				take,
				TramitacaoProcessoSortConverter.convert(sort),
				TramitacaoProcessoFilterConverter.convert(filter)
				);
	}

	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
	@PutMapping("/atualizar-usuarios")
	public EsMensagens atualizar(
			@RequestParam final SimNao comLiberacao,
			@RequestParam PermissaoPapel papel,
			@RequestBody PessoaFormularioListagem formulario
	) {
		// Writing needs only LOGADO_PODE_LER_ALTERAR. comLiberacao and papel carry the same
		// meaning as in the listing, and the edited PessoaFormularioListagem arrives as a JSON
		// body.
		return new PermissaoPapelUsuarioControlador(sessaoJwt).atualizar(
				comLiberacao, 
				papel, 
				formulario
		);
	}
}
