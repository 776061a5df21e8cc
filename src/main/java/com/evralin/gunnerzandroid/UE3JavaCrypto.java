/*
 * Encrypts and decrypts strings with AES using a key supplied by the caller, producing and
 * consuming Base64 text so the ciphertext can be passed around as a String.
 */
package com.evralin.gunnerzandroid;

import com.android.vending.billing.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UE3JavaCrypto 
{
    
    public static String encrypt(String value,String KeyString) throws Exception 
    {
    	 Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
         // The key is the UTF-8 bytes of KeyString, so its byte length sets the AES key size, and
         // decrypt must be given the same string.
         SecretKeySpec key = new SecretKeySpec(KeyString.getBytes("UTF-8"), "AES");
         cipher.init(Cipher.ENCRYPT_MODE, key);

         String encryptedString = Base64.encode(cipher.doFinal(value.getBytes()));
    	 return encryptedString;
    }
    public static String decrypt(String message,String KeyString) throws Exception 
    {
    	 Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
         SecretKeySpec key = new SecretKeySpec(KeyString.getBytes("UTF-8"), "AES");
         cipher.init(Cipher.DECRYPT_MODE, key);

         String decryptedString = new String(cipher.doFinal(Base64.decode(message)));
    	 return decryptedString;
    }
}
