/*
 * Stand-in for the designer engine's SemaphoreManagerI (com.zenriza.engine.objects.data.baseobjects), the
 * password manager, which no registry serves. It really encrypts and decrypts with the JDK's AES (GCM), under a
 * key derived from a constant passphrase; encrypted values carry a prefix so that they can be told apart.
 */
package com.zenriza.engine.objects.data.baseobjects;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.semarchy.xdi.engine.common.exceptions.OtherExceptionI;

/**
 * Encrypts and decrypts passwords.
 */
public class SemaphoreManagerI
{
    /** The prefix of encrypted values. */
    private static final String PREFIX = "{aes}"; //$NON-NLS-1$

    private static final String PASSPHRASE = "com.zenriza.engine.objects.data.baseobjects.SemaphoreManagerI"; //$NON-NLS-1$

    private static final String TRANSFORMATION = "AES/GCM/NoPadding"; //$NON-NLS-1$

    private static final int IV_LENGTH = 12;

    private static final int TAG_LENGTH = 128;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final SecretKeySpec key;

    public SemaphoreManagerI() throws OtherExceptionI
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(PASSPHRASE.getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
            key = new SecretKeySpec(digest, "AES"); //$NON-NLS-1$
            Cipher.getInstance(TRANSFORMATION);
        }
        catch (GeneralSecurityException e)
        {
            throw new OtherExceptionI("AES is not available", e); //$NON-NLS-1$
        }
    }

    /** Whether the value is an encrypted one. */
    public boolean getIsSemaphore(String value)
    {
        return value != null && value.startsWith(PREFIX);
    }

    /** Returns the value encrypted when encrypt is true, else the value itself. */
    public String setSemaphore(boolean encrypt, String value) throws OtherExceptionI
    {
        if (!encrypt)
        {
            return value;
        }
        try
        {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] result = ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
            return PREFIX + Base64.getEncoder().encodeToString(result);
        }
        catch (GeneralSecurityException e)
        {
            throw new OtherExceptionI("Failed to encrypt the value", e); //$NON-NLS-1$
        }
    }

    /** Returns the decrypted text of an encrypted value. */
    public String getStringAsciiInfo(String value) throws OtherExceptionI
    {
        if (!getIsSemaphore(value))
        {
            throw new OtherExceptionI("Not an encrypted value"); //$NON-NLS-1$
        }
        try
        {
            byte[] data = Base64.getDecoder().decode(value.substring(PREFIX.length()));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException | IllegalArgumentException e)
        {
            throw new OtherExceptionI("Failed to decrypt the value", e); //$NON-NLS-1$
        }
    }
}
