/*
 * Lists the external-access links under /link-processo-externo for a logged-in reader, through a
 * controller built from the inherited session.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.acesso.externo.AcessoExternoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.acesso.externo.LinksVO;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/link-processo-externo")
public class TramitacaoProcessoLinkProcessoExternoRest extends TramitacaoProcessoBaseRest {
	
	public TramitacaoProcessoLinkProcessoExternoRest(){
		super("TramitacaoProcessoLinkProcessoExternoRest");
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping
	public LinksVO listar() {
		// The current request goes to the controller along with the session.
		return new AcessoExternoControlador(this.sessaoJwt).listarLinks(this.request);
	}
}
