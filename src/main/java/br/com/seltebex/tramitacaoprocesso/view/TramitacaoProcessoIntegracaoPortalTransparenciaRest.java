/*
 * Answers public queries about filed requests under pedidos-protocolados: a general search, a
 * category list and the occurrences of one process. Each endpoint builds a new controller without
 * the session and returns rows as Object arrays, leaving their layout to the controller and the
 * caller.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.tramitacaoprocesso.controller.processo.integracao.transparencia.ConsultaPedidosProtocoladosControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.integracao.transparencia.PesquisaPedidosProtocolados;

import java.util.Collection;
import java.util.UUID;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("pedidos-protocolados")
public class TramitacaoProcessoIntegracaoPortalTransparenciaRest extends TramitacaoProcessoBaseRest {

	public TramitacaoProcessoIntegracaoPortalTransparenciaRest() {
		super("TramitacaoProcessoPesquisaGeralRest");
	}
	
	@AcessoPublico
	@GetMapping
	public Collection<Object[]> pesquisar(PesquisaPedidosProtocolados pesquisaGeral) {
		// Search criteria bind from query parameters into PesquisaPedidosProtocolados; absent ones
		// stay unset.
		return new ConsultaPedidosProtocoladosControlador().pesquisaGeral(pesquisaGeral);
	}
	
	@AcessoPublico
	@GetMapping(value = "/categoria-combo")
	public Collection<Object[]> listarCategorias() {
		return new ConsultaPedidosProtocoladosControlador().listarCategorias();
	}
	
	@AcessoPublico
	@GetMapping(value = "/pedidos-protocolados-ocorrencias")
	public Collection<Object[]> listarCategorias(@RequestParam UUID idProcesso) {
		return new ConsultaPedidosProtocoladosControlador().listarOcorrenciasPorIdProcesso(idProcesso);
	}
}
