/*
 * Working replacement of the maker's library class br.com.seltebex.autorizacao.util.permissao.IOUtils
 * (not available), written from its callers: reads a stream to its end.
 */
package br.com.seltebex.autorizacao.util.permissao;

import java.io.IOException;
import java.io.InputStream;

public final class IOUtils {

	private IOUtils() {
	}

	public static byte[] toByteArray(InputStream entrada) throws IOException {
		return entrada.readAllBytes();
	}
}
