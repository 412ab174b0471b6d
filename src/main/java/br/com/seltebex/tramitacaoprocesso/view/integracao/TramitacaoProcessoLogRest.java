/*
 * Exposes GET /integracao/log/{chaveAcesso}/{cpf}/{dataInicial}/{dataFinal} and returns the String
 * produced by LogControlador.listarLog for those four path values. The endpoint carries the
 * @AcessoPublico marker.
 */
package br.com.seltebex.tramitacaoprocesso.view.integracao;

import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.tramitacaoprocesso.controller.integracao.log.LogControlador;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/integracao/log")
public class TramitacaoProcessoLogRest {

	@AcessoPublico
	@GetMapping("/{chaveAcesso}/{cpf}/{dataInicial}/{dataFinal}")
	public String retornaLog(@PathVariable("chaveAcesso") String chaveAcesso, @PathVariable("cpf") String cpf,
			@PathVariable("dataInicial") String dataInicial, @PathVariable("dataFinal") String dataFinal) {
		// A new controller is created per request, and all four values are forwarded as raw
		// strings with no parsing here, so date format rules are whatever listarLog applies.
		return new LogControlador().listarLog(chaveAcesso, cpf, dataInicial, dataFinal);
	}

}
