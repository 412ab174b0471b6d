package br.com.seltebex.tramitacaoprocesso.view.infra.converters;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifra e decifra textos curtos (ex.: a senha do keystore da assinatura avançada) com AES e a
 * chave informada (16, 24 ou 32 caracteres); o texto cifrado é devolvido em Base64.
 */
public final class AESHelper {

	private static final String ALGORITMO = "AES";

	private AESHelper() {
	}

	public static String encrypt(final String texto, final String chave) throws GeneralSecurityException {
		final Cipher cipher = Cipher.getInstance(ALGORITMO);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(chave.getBytes(StandardCharsets.UTF_8), ALGORITMO));
		return Base64.getEncoder().encodeToString(cipher.doFinal(texto.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(final String textoCifrado, final String chave) throws GeneralSecurityException {
		final Cipher cipher = Cipher.getInstance(ALGORITMO);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(chave.getBytes(StandardCharsets.UTF_8), ALGORITMO));
		return new String(cipher.doFinal(Base64.getDecoder().decode(textoCifrado)), StandardCharsets.UTF_8);
	}

}
