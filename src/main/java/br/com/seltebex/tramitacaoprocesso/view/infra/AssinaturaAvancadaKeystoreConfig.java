package br.com.seltebex.tramitacaoprocesso.view.infra;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import br.com.seltebex.tramitacaoprocesso.view.infra.converters.AESHelper;

/**
 * Keystore PKCS12 da assinatura avançada (chave "eqp-assinatura-avancada"), gerado por
 * GeradorCertificado.createAdvancedSignatureKeyStoreFile e levado no classpath. A senha do
 * keystore e da chave é a única e fica aqui cifrada, como GeradorCertificado a registra.
 */
public final class AssinaturaAvancadaKeystoreConfig {

	private static final String CAMINHO_KEYSTORE = "/certs/CertificadoAssinaturaAvancada.p12";

	private static final String SECRET_KEY = "CHANGE-ME-KEY-16";
	private static final String SENHA_CIFRADA = "tMViONG+Wq++JQLZHom2Aiy0KOKcGxGIf+pUnTdzAAY=";

	private AssinaturaAvancadaKeystoreConfig() {
	}

	public static String getPassword() throws GeneralSecurityException {
		return AESHelper.decrypt(SENHA_CIFRADA, SECRET_KEY);
	}

	public static KeyStore getKeyStore() throws GeneralSecurityException, IOException {
		try (InputStream is = AssinaturaAvancadaKeystoreConfig.class.getResourceAsStream(CAMINHO_KEYSTORE)) {
			if (is == null) {
				throw new IOException("Keystore da assinatura avançada não encontrado: " + CAMINHO_KEYSTORE);
			}
			final KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(is, getPassword().toCharArray());
			return keyStore;
		}
	}

}
