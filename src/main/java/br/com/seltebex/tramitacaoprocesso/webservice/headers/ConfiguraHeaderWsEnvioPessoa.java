package br.com.seltebex.tramitacaoprocesso.webservice.headers;

import br.com.seltebex.tramitacaoprocesso.model.integracao.web.EntidadeModel;

import java.time.Year;
import java.util.HashMap;
import java.util.Map;

/**
 * Headers that tell the accounting web API which entity and municipality (and exercise) a request
 * is about, named as SessaoWebPlano sends them. The maps are mutable, so the builder can add more.
 */
public final class ConfiguraHeaderWsEnvioPessoa {

	private ConfiguraHeaderWsEnvioPessoa() {
	}

	public static Map<String, String> obterHeaders(String entidadeUuid, String municipioClienteUuid) {
		Map<String, String> headers = new HashMap<>();
		headers.put("Accept", "application/json");
		headers.put("Content-Type", "application/json");
		headers.put("x-entity-uuid", entidadeUuid);
		headers.put("x-county-client-uuid", municipioClienteUuid);
		return headers;
	}

	/**
	 * As obterHeaders, plus the exercise: the current year.
	 */
	public static Map<String, String> obterHeadersComExercicio(EntidadeModel entidade) {
		Map<String, String> headers = obterHeaders(entidade.getEntidadeUuid(), entidade.getMunicipioClienteUuid());
		headers.put("x-exercise-year", String.valueOf(Year.now().getValue()));
		return headers;
	}

}
