/*
 * Keeps string preferences encrypted. The constructor hashes the secret with SHA-256 into an AES
 * key. put encrypts each value with AES-CBC under a fresh random IV and stores IV plus ciphertext
 * as Base64, and getString splits and decrypts that. toKey stores each name either unchanged or as
 * its HMAC-SHA256 under the same key, so a reader must use the same secret and encryptKeys flag to
 * find the entries.
 */
package com.tordeno.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose values are kept AES-encrypted with a key derived from the secret; with encryptKeys
 * the key names are kept as keyed hashes, so only a reader with the same secret finds them.
 */
public class SecurePreferences {

    private final SharedPreferences preferences;
    private final SecretKeySpec key;
    private final boolean encryptKeys;

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        try {
            // The 32-byte digest turns a secret of any length into an AES-256 key, and the same
            // secret always yields the same key.
            key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes(StandardCharsets.UTF_8)), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void put(String name, String value) {
        if (value == null) {
            // A null value removes the entry instead of being encrypted, and commit() writes
            // synchronously.
            preferences.edit().remove(toKey(name)).commit();
            return;
        }
        try {
            // A new 16-byte IV on each write makes the same value stored twice produce different
            // text.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // The stored layout is the 16 IV bytes followed by the ciphertext, which getString
            // splits at offset 16.
            byte[] stored = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, stored, 0, iv.length);
            System.arraycopy(sealed, 0, stored, iv.length, sealed.length);
            preferences.edit().putString(toKey(name), Base64.encodeToString(stored, Base64.NO_WRAP)).commit();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value, or null when it is absent or was written with another secret. */
    public String getString(String name) {
        String stored = preferences.getString(toKey(name), null);
        if (stored == null)
            return null;
        try {
            byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(bytes, 0, 16));
            return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, a too-short value or a failed decryption all return null here instead of
            // throwing.
            return null;
        }
    }

    private String toKey(String name) {
        if (!encryptKeys)
            return name;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(key);
            // The hash is deterministic, so a name maps to the same stored key on every call, but
            // the name cannot be read back from the file.
            return Base64.encodeToString(mac.doFinal(name.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
