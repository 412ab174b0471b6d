/*
 * Turns a process UUID into a password string with AES-GCM and Base64, and turns such a password
 * back into the UUID. Decryption also accepts the 48-byte format handled in decryptUUID.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.abertura;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/* 
	Cifra o UUID do processo com AES e codifica o resultado em Base64
*/

public class SenhaAnonimoController {

	private static final String SECRET_KEY = "CHANGE_ME_CHANGE_ME_CHANGE_ME_00";
	
	public static String devolveSenhaHash (UUID idProcesso) {
		return encryptUUID(idProcesso); 
	}
	
	/**
	 * The password is Base64-decoded once here, and decryptUUID decodes the result again, so the
	 * input must be the Base64 text of the encrypted Base64 string. Returns null on any failure.
	 */
	public static UUID devolveSenhaDescriptografada (String senha) {
		return decryptUUID(decodeUrl(senha));
	}
	
	private static String encryptUUID(UUID idProcesso) {
	    try {
	        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
	        SecretKeySpec secretKeySpec = new SecretKeySpec(SECRET_KEY.getBytes(), "AES");
	        // A fresh random 12-byte IV per call, so the same UUID yields a different password
	        // each time.
	        byte[] iv = new byte[12];
	        new SecureRandom().nextBytes(iv);
	        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new GCMParameterSpec(128, iv));

	        byte[] cipherText = cipher.doFinal(idProcesso.toString().getBytes());
	        // The layout is the IV followed by the ciphertext and tag. For the 36-character UUID
	        // text this is 12 + 36 + 16 = 64 bytes, or 88 Base64 characters.
	        byte[] encryptedBytes = new byte[iv.length + cipherText.length];
	        System.arraycopy(iv, 0, encryptedBytes, 0, iv.length);
	        System.arraycopy(cipherText, 0, encryptedBytes, iv.length, cipherText.length);
	        return Base64.getEncoder().encodeToString(encryptedBytes);
	    } catch (Exception e) {
	        throw new RuntimeException("Erro ao codificar UUID", e);
	    }
	}
	
	private static UUID decryptUUID(String encryptedUUID) {
        try {
            byte[] data = Base64.getDecoder().decode(encryptedUUID);
            SecretKeySpec secretKeySpec = new SecretKeySpec(SECRET_KEY.getBytes(), "AES");
            byte[] decryptedBytes;
            // A GCM password always decodes to 64 bytes, so 48 bytes singles out the other format:
            // 36 bytes padded to three 16-byte blocks.
            if (data.length == 48) {
                // formato anterior, mantido para senhas já emitidas
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
                decryptedBytes = cipher.doFinal(data);
            } else {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // The first 12 bytes are the IV, and the rest is the ciphertext with the 128-bit
                // tag checked by doFinal.
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new GCMParameterSpec(128, data, 0, 12));
                decryptedBytes = cipher.doFinal(data, 12, data.length - 12);
            }
            String uuidString = new String(decryptedBytes);
            
            return UUID.fromString(uuidString);
        } catch(Exception e) {
            // Bad Base64, a tag mismatch or a malformed UUID all end here and yield null, not an
            // exception.
            System.out.println(e);
        }       
        return null;
    }

	private static String decodeUrl(String senhaEncode) {
		return new String(Base64.getDecoder().decode(senhaEncode));
	}
}
