/*
 * Exposes one GET endpoint that returns the String produced by
 * ProcessoControlador.buscarTipoProcessoAbertoPorCpfCnpj for an access key and a CPF or CNPJ.
 */
package br.com.seltebex.tramitacaoprocesso.view.integracao;

import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;

import java.util.UUID;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/integracao/processo")
public class TramitacaoProcessoProcessosRest {

	/**
	 * Because chaveAcesso is bound as a UUID, a segment that is not a valid UUID fails Spring's
	 * type conversion before this method runs.
	 */
	@AcessoPublico
	@GetMapping("/abertos-por-cpf-cnpj/{chaveAcesso}/{cpfCnpj}")
	public String buscarProcessoAbertoPorCpfCnpj(@PathVariable("chaveAcesso") UUID chaveAcesso, @PathVariable("cpfCnpj") String cpfCnpj) {
		// The controller is built with a null argument on each call, and cpfCnpj is passed
		// unchanged.
		return new ProcessoControlador(null).buscarTipoProcessoAbertoPorCpfCnpj(chaveAcesso, cpfCnpj);
	}

}
