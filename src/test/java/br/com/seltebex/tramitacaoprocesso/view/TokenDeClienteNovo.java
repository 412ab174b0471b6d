package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.util.Map;
import java.util.UUID;

/**
 * The session of a signed-in user moved to a client of its own, new at each call: for the settings
 * a client holds in a single row (parameters, e-mail configuration, portal texts), so that a test
 * starts from none and leaves the shared clients alone. Signed with the key the account server
 * shares with the program (jwtChave).
 */
final class TokenDeClienteNovo {

	private TokenDeClienteNovo() {
	}

	/** "Bearer ..." of the same user as the given "Bearer ..." token, with a new random client. */
	static String de(String bearer) {
		return de(bearer, UUID.randomUUID());
	}

	/** "Bearer ..." of the same user as the given "Bearer ..." token, with the given client. */
	static String de(String bearer, UUID idCliente) {
		DecodedJWT jwt = JWT.decode(bearer.substring("Bearer ".length()));
		String sistema = SistemaIds.TRAMITACAO_PROCESSO.getIdSistema().toString();
		return "Bearer " + JWT.create()
				.withSubject(jwt.getSubject())
				.withClaim("cpf", jwt.getClaim("cpf").asString())
				.withClaim("nome", jwt.getClaim("nome").asString())
				.withClaim("clientes", Map.of(sistema, idCliente.toString()))
				.withClaim("clientesNoSca", Map.of(sistema, 1))
				.withExpiresAt(jwt.getExpiresAt())
				.sign(Algorithm.HMAC256(ConfiguracaoFactory.lerPropriedades().getProperty("jwtChave")));
	}
}
