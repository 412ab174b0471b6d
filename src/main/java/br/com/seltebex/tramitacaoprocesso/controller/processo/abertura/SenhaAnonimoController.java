package br.com.seltebex.tramitacaoprocesso.controller.processo.abertura;

import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/* 
	Cifra o UUID do processo com AES e codifica o resultado em Base64
*/

public class SenhaAnonimoController {

	private static final String SECRET_KEY = "CHANGE_ME_CHANGE_ME_CHANGE_ME_00";
	
	public static String devolveSenhaHash (UUID idProcesso) {
		return encryptUUID(idProcesso); 
	}
	
	public static UUID devolveSenhaDescriptografada (String senha) {
		return decryptUUID(decodeUrl(senha));
	}
	
	private static String encryptUUID(UUID idProcesso) {
	    try {
	        Cipher cipher = Cipher.getInstance("AES");
	        SecretKeySpec secretKeySpec = new SecretKeySpec(SECRET_KEY.getBytes(), "AES");
	        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

	        byte[] encryptedBytes = cipher.doFinal(idProcesso.toString().getBytes());
	        return Base64.getEncoder().encodeToString(encryptedBytes);
	    } catch (Exception e) {
	        throw new RuntimeException("Erro ao codificar UUID", e);
	    }
	}
	
	private static UUID decryptUUID(String encryptedUUID) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            SecretKeySpec secretKeySpec = new SecretKeySpec(SECRET_KEY.getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedUUID));
            String uuidString = new String(decryptedBytes);
            
            return UUID.fromString(uuidString);
        } catch(Exception e) {
            System.out.println(e);
        }       
        return null;
    }

	private static String decodeUrl(String senhaEncode) {
		return new String(Base64.getDecoder().decode(senhaEncode));
	}
}
