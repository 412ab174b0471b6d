/*
 * Replacement of the maker's library class br.com.seltebex.utils.CriptografiaAES (not available),
 * written from its only caller (EnvioEmailServico), which decodes the hidden OAuth values of the
 * e-mail configuration. By the project owner's rule this stand-in holds no working decoder:
 * descriptografar always throws. The caller catches it, and mail then goes through the configured
 * SMTP server.
 */
package br.com.seltebex.utils;

public class CriptografiaAES {

	public String descriptografar(String textoCriptografado) {
		throw new UnsupportedOperationException(
				"CriptografiaAES: stand-in without a decoder; hidden values are not decoded in this build.");
	}
}
