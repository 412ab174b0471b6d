/*
 * Working replacement of the maker's library class br.com.seltebex.autorizacao.util.jwt.SessaoJwt
 * (not available), written from its callers: the signed-in user of one request, read from the
 * claims of the request's JWT (see TokenServico). Without a request or a valid token every value is null. The
 * getters are not final, so that a request-scoped proxy of a subclass can delegate them.
 */
package br.com.seltebex.autorizacao.util.jwt;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;

import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

public class SessaoJwt {

	private UUID idUsuario;
	private String cpf;
	private String nomeUsuario;
	private Map<String, Object> clientes = Collections.emptyMap();
	private Map<String, Object> clientesNoSca = Collections.emptyMap();

	public SessaoJwt(HttpServletRequest request) {
		DecodedJWT jwt = request == null ? null : TokenServico.verificarToken(TokenServico.getTokenString(request));
		if (jwt == null) {
			return;
		}
		this.idUsuario = jwt.getSubject() == null ? null : UUID.fromString(jwt.getSubject());
		this.cpf = jwt.getClaim("cpf").asString();
		this.nomeUsuario = jwt.getClaim("nome").asString();
		this.clientes = mapa(jwt.getClaim("clientes"));
		this.clientesNoSca = mapa(jwt.getClaim("clientesNoSca"));
	}

	public UUID getIdUsuario() {
		return idUsuario;
	}

	public String getCpf() {
		return cpf;
	}

	public String getNomeUsuario() {
		return nomeUsuario;
	}

	/** The client the user selected for the system, or null when none is selected. */
	public UUID getIdCliente(SistemaIds sistema) {
		Object idCliente = clientes.get(sistema.getIdSistema().toString());
		return idCliente == null ? null : UUID.fromString(idCliente.toString());
	}

	/** The numeric (legacy) id of the client the user selected for the system, or null. */
	public Integer getIdClienteNoSca(SistemaIds sistema) {
		Object idNoSca = clientesNoSca.get(sistema.getIdSistema().toString());
		return idNoSca instanceof Number numero ? numero.intValue() : null;
	}

	private static Map<String, Object> mapa(Claim claim) {
		Map<String, Object> mapa = claim.asMap();
		return mapa == null ? Collections.emptyMap() : mapa;
	}
}
