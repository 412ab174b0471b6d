/*
 * A standalone main program. It encrypts a fixed password with AESHelper and logs the ciphertext.
 * It writes a PKCS#12 keystore holding a newly generated key and self-signed certificate, then
 * logs whether decrypting the ciphertext returns the original password.
 */
package br.com.seltebex.tramitacaoprocesso.controller.assinatura;

import br.com.seltebex.tramitacaoprocesso.view.infra.converters.AESHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeradorCertificado {

    private static final Logger log = LoggerFactory.getLogger(GeradorCertificado.class);

    private static final String SECRET_KEY = "CHANGE-ME-KEY-16";
    private static final String PASSWORD = "CHANGE-ME-PASS16";

    /**
     * Any Exception from encryption, keystore creation or the decryption check is logged and
     * swallowed, so main returns normally.
     */
    public static void main(String[] args) {
        try {
            String encrypted = AESHelper.encrypt(PASSWORD, SECRET_KEY);
            log.info(encrypted);

            createAdvancedSignatureKeyStoreFile(
                    "C:\\Projetos\\Java17\\Git\\TramitacaoProcesso\\TramitacaoProcessoBackend\\src\\"
                    + "main\\resources\\certs\\CertificadoAssinaturaAvancada.p12",
                    PASSWORD);

            log.info("Decifragem confere: {}", PASSWORD.equals(AESHelper.decrypt(encrypted, SECRET_KEY)));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Generates a 2048-bit RSA key pair and a certificate whose issuer equals its subject, signed
     * with SHA256withRSA by its own private key. That makes the certificate self-signed, and it is
     * stored as the single chain entry.
     */
    public static void createAdvancedSignatureKeyStoreFile(
            final String filePath,
            final String password
    ) throws IOException, NoSuchAlgorithmException, OperatorCreationException,
            CertificateException, KeyStoreException {

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();

        X500Name subject = new X500Name(
                "CN=Acme Software, OU=Assinatura Avancada, O=Acme Software");

        Date notBefore = new Date();
        // 10L forces long arithmetic: 10*365*24*3600*1000 is 315,360,000,000 ms, which would
        // overflow an int. Leap days are ignored, so the span is slightly under ten calendar
        // years.
        Date notAfter = new Date(System.currentTimeMillis() + 10L * 365 * 24 * 3600 * 1000);

        // Two certificates generated in the same millisecond get the same serial number.
        BigInteger serial = BigInteger.valueOf(System.currentTimeMillis());

        X509v3CertificateBuilder certBuilder = new JcaX509v3CertificateBuilder(
                subject, serial, notBefore, notAfter, subject, keyPair.getPublic());

        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA")
                .build(keyPair.getPrivate());

        X509Certificate certificate = new JcaX509CertificateConverter()
                .getCertificate(certBuilder.build(signer));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading with null initializes an empty keystore; setKeyEntry throws KeyStoreException on
        // an uninitialized one.
        keyStore.load(null, null);

        // The same password protects the key entry and the file, under a fixed alias.
        keyStore.setKeyEntry("eqp-assinatura-avancada",
                keyPair.getPrivate(),
                password.toCharArray(),
                new Certificate[]{certificate});
        // Creates the file, or truncates and overwrites it if it already exists.
        try (OutputStream os = Files.newOutputStream(Paths.get(filePath))) {
            keyStore.store(os, password.toCharArray());
        }
    }
}
