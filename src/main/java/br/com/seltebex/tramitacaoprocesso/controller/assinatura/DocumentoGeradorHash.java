package br.com.seltebex.tramitacaoprocesso.controller.assinatura;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * SHA-256 of a document's bytes and its lowercase hexadecimal text.
 */
public final class DocumentoGeradorHash {

    private DocumentoGeradorHash() {
    }

    public static byte[] sha256(final byte[] conteudo) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(conteudo);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-256.
            throw new IllegalStateException(e);
        }
    }

    public static String sha256ToHex(final byte[] hash) {
        return HexFormat.of().formatHex(hash);
    }
}
