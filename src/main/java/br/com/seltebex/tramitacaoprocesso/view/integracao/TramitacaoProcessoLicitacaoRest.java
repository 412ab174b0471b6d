package br.com.seltebex.tramitacaoprocesso.view.integracao;

import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.tramitacaoprocesso.controller.integracao.licitacao.AnexoIntegracaoVO;
import br.com.seltebex.tramitacaoprocesso.controller.integracao.licitacao.AnexoLicitacaoIntegracaoController;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/integracao/licitacao")
public class TramitacaoProcessoLicitacaoRest {

	/**
	 * Merges the PDFs named in arquivos into a new attachment of the bidding in database 2. The
	 * controller works as the integration user, so no session is handed to it.
	 */
	@AcessoPublico
	@PostMapping("/anexo")
	public ResponseEntity<AnexoIntegracaoVO> concatenarAnexo(@RequestBody AnexoIntegracaoVO anexo) {
		return new AnexoLicitacaoIntegracaoController(null).ConcatenaAnexoLiciatacao(anexo);
	}

}
