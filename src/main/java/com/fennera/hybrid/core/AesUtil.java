package com.fennera.hybrid.core;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    private static final char hexDigits[] = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static byte[] zeroBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static SecretKeySpec secretKey;

    /**
     * AES 128 방식으로 plainText 를 암호화되서 리턴
     *
     * @param plainText
     * @param keyStr
     * @return encrypted Textr
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws UnsupportedEncodingException
     */
    public static String encrypt(String plainText, String keyStr) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] plainTextBytes = plainText.getBytes("UTF-8");
        String ivStr = keyStr.substring(0, 16);

        // keyByes : keySpec pack and processing
        if (secretKey == null) {
            byte[] keyBytes = new byte[16];
            byte[] b = keyStr.getBytes("UTF-8");
            int len = b.length; // 키가 너무 긴 것은 짜른다.
            if (len > keyBytes.length) {
                len = keyBytes.length;
            }
            System.arraycopy(b, 0, keyBytes, 0, len); //16byte 배열에 해당 길이 만큼 복사한다.
            secretKey = new SecretKeySpec(keyBytes, "AES");
        }

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(ivStr.getBytes()));

        byte[] encrypted = cipher.doFinal(plainTextBytes);

        return (new String(toHex(encrypted)));
    }

    //byte -> hexString
    public static char[] toHex(byte[] data) {
        int l = data.length;

        char[] out = new char[l << 1]; //해당 length 만큼 두배의 수로 새로운 char 배열을 생성한다.
        int i = 0;
        for (int j = 0; i < l; ) {
            out[j++] = hexDigits[(0xF0 & data[i]) >>> 4];
            out[j++] = hexDigits[0x0F & data[i]];
            i++;
        }

        return out;
    }

}
