/*
 * Reads a Base64 DER certificate into a Titular record and fails fast with business exceptions.
 * The input is rejected when blank, when it is not Base64, when the certificate is expired or not
 * yet valid against the current clock, or when the subject CN is blank. DER decoding and CN
 * extraction are done by static helpers on AssinaturaIncrementalControlador. The record keeps the
 * re-encoded certificate, the issuer CN and both validity bounds as Timestamps.
 */
package br.com.seltebex.tramitacaoprocesso.controller.assinatura;

import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * Le o certificado em Base64 para extrair o titular (CN) e o emissor. Nao valida a cadeia ate
 * uma raiz de confianca; a protecao aqui e contra certificado expirado/ainda nao vigente.
 */
public final class IdentificacaoPorCertificado {
  public static final String CERTIFICADO_NAO_INFORMADO = "Certificado digital nao informado.";

  /** Titular e emissor do certificado, com o periodo de validade. */
  public record Titular(
      byte[] der, String nome, String emissor, Timestamp inicioValidade, Timestamp fimValidade) {}

  private IdentificacaoPorCertificado() {}

  public static Titular ler(final String certificadoBase64) {
    if (certificadoBase64 == null || certificadoBase64.isBlank()) {
      throw new TramitacaoProcessoBusinessException(CERTIFICADO_NAO_INFORMADO);
    }
    final byte[] der;
    try {
      // trim only strips surrounding whitespace; line breaks inside the text still make the basic
      // decoder throw.
      der = Base64.getDecoder().decode(certificadoBase64.trim());
    } catch (final IllegalArgumentException e) {
      throw new TramitacaoProcessoBusinessException("Certificado digital invalido ou ilegivel.", e);
    }
    final X509Certificate certificado = AssinaturaIncrementalControlador.decodificarCertificado(der);
    try {
      // Validity is checked before the CN, so an expired certificate with no CN reports the
      // expiry.
      certificado.checkValidity();
    } catch (final CertificateExpiredException e) {
      throw new TramitacaoProcessoBusinessException(
          "Certificado digital expirado em " + formatarData(certificado.getNotAfter()) + ".", e);
    } catch (final CertificateNotYetValidException e) {
      throw new TramitacaoProcessoBusinessException(
          "Certificado digital ainda nao e valido (valido a partir de "
              + formatarData(certificado.getNotBefore()) + ").", e);
    }
    final var nome = AssinaturaIncrementalControlador.nomeComumDoTitular(certificado);
    // Only the subject CN is required; the issuer CN below is stored without any null or blank
    // check.
    if (nome == null || nome.isBlank()) {
      throw new TramitacaoProcessoBusinessException("Certificado digital sem nome do titular (CN).");
    }
    try {
      // The record stores certificado.getEncoded() rather than the decoded input bytes, which is
      // why CertificateEncodingException must be handled here.
      return new Titular(
          certificado.getEncoded(),
          nome,
          AssinaturaIncrementalControlador.nomeComumDoEmissor(certificado),
          new Timestamp(certificado.getNotBefore().getTime()),
          new Timestamp(certificado.getNotAfter().getTime()));
    } catch (final CertificateEncodingException e) {
      throw new TramitacaoProcessoBusinessException("Certificado digital invalido ou ilegivel.", e);
    }
  }

  private static String formatarData(final Date data) {
    // A new SimpleDateFormat per call avoids sharing that non-thread-safe class; the JVM default
    // time zone applies, giving dd/MM/yyyy text such as 05/03/2030.
    return new SimpleDateFormat("dd/MM/yyyy").format(data);
  }
}
