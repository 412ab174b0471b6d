/*
 * Working replacement of the maker's library class br.com.seltebex.autorizacao.util.jwt.TokenServico
 * (not available), written from its callers: reads the raw JWT of a request (header
 * "Authorization: Bearer <token>"), mints tokens for a user id and CPF, and verifies them. The
 * tokens are HMAC-SHA256 JWTs (com.auth0 java-jwt) signed with the key "jwtChave" of the
 * configuration file, the same key the account server (stand-in: stubs/conta/) signs with.
 * Claims: sub = user id, cpf, nome, clientes = {system id: client id}, clientesNoSca = {system id:
 * numeric client id}.
 */
package br.com.seltebex.autorizacao.util.jwt;

import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;

import jakarta.servlet.http.HttpServletRequest;

import java.time.Duration;
import java.time.Instant;

public final class TokenServico {

	private static final String PREFIXO = "Bearer ";

	/** How long a token minted here is accepted. */
	private static final Duration VALIDADE = Duration.ofHours(12);

	private TokenServico() {
	}

	/** The raw token of the request's "Authorization: Bearer" header, or null when it has none. */
	public static String getTokenString(HttpServletRequest request) {
		String cabecalho = request.getHeader("Authorization");
		if (cabecalho == null || !cabecalho.regionMatches(true, 0, PREFIXO, 0, PREFIXO.length())) {
			return null;
		}
		String token = cabecalho.substring(PREFIXO.length()).trim();
		return token.isEmpty() ? null : token;
	}

	/** A signed token for the user, accepted by this program and by the account server. */
	public static String criarToken(String idUsuario, String cpf) {
		Instant agora = Instant.now();
		return JWT.create()
				.withSubject(idUsuario)
				.withClaim("cpf", cpf)
				.withIssuedAt(agora)
				.withExpiresAt(agora.plus(VALIDADE))
				.sign(algoritmo());
	}

	/** The token's claims when its signature and expiry hold, else null (also for a null token). */
	public static DecodedJWT verificarToken(String token) {
		if (token == null) {
			return null;
		}
		try {
			return JWT.require(algoritmo()).build().verify(token);
		} catch (JWTVerificationException e) {
			return null;
		}
	}

	private static Algorithm algoritmo() {
		String chave = ConfiguracaoFactory.lerPropriedades().getProperty("jwtChave");
		if (chave == null || chave.isBlank()) {
			throw new IllegalStateException("Chave jwtChave ausente no arquivo de configuração.");
		}
		return Algorithm.HMAC256(chave);
	}
}
