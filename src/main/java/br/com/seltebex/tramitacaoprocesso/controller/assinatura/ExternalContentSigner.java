/*
 * A BouncyCastle ContentSigner that computes no signature itself. The CMS generator writes the
 * data to be signed into getOutputStream, getDataToSign exposes those bytes to an outside signer,
 * and setSignature stores the result that getSignature then returns. Until setSignature is called,
 * getSignature returns null.
 */
package br.com.seltebex.tramitacaoprocesso.controller.assinatura;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

public class ExternalContentSigner implements ContentSigner {

    private final String algorithm;
    /**
     * Never reset, so writing through the same instance twice concatenates both inputs into
     * getDataToSign.
     */
    private final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    private byte[] signature;

    public ExternalContentSigner(final String algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public AlgorithmIdentifier getAlgorithmIdentifier() {
        // A new finder maps the algorithm name, such as "SHA256withRSA", to its identifier on
        // every call.
        return new DefaultSignatureAlgorithmIdentifierFinder().find(algorithm);
    }

    @Override
    public OutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public byte[] getSignature() {
        return signature;
    }

    public byte[] getDataToSign() {
        return outputStream.toByteArray();
    }

    public void setSignature(
            final byte[] signature
    ) {
        this.signature = signature;
    }
}
