/*
 * Encrypts and decrypts text files in place with a repeating-key shift cipher over the fixed
 * character table ALPHABET, keeping the key as the file's first line. firstEncrypt creates a
 * random key with createKey, puts it first and shifts the whole original text. encrypt reuses the
 * key already on the first line and shifts everything after it. decrypt reverses the shift with
 * that same first-line key, writes the result and then calls replaceKey, so the plaintext file
 * ends up carrying a fresh random key for the next encrypt. All three copy line breaks untouched,
 * and line breaks do not use up key positions.
 */
package com.github.ZenvaRa;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;

public class Cryptography {
    /**
     * A character's position in this string is its value, and shifts wrap modulo its length.
     * Characters absent from it are never altered. Changing its contents or order changes how
     * files already encrypted with it will decrypt.
     */
    private static final String ALPHABET = "AaBbCcDdEeFfGgHhIiJjKkLlMmNnÑñOoPpQqRrSsTtUuVvXxYyZzÁÀáàÉÈéèÍÌíìÓÒóòÚÙúùç0123456789 ºª,;.:/*-+_!@#$%&()=?¿¡'€·~¬[]{}`´<>";

    /**
     * Adds the key's table position to the character's and wraps. For example, key at 2 and
     * character at 5 give 7, while key at 4 and character at length−2 give (length+2) % length =
     * 2. If either character is missing from the table, the input character is returned unchanged.
     */
    private static char offsetter(char key, char character) {
        int keyIndex = ALPHABET.indexOf(key);
        int charIndex = ALPHABET.indexOf(character);

        if (keyIndex != -1 && charIndex != -1) {
            int newIndex = (keyIndex + charIndex) % ALPHABET.length();
            return ALPHABET.charAt(newIndex);
        }
        return character;
    }

    /**
     * Inverse of offsetter. Adding the table length before % keeps the operand non-negative, so 7
     * with key 2 gives 5, and 2 with key 4 gives length−2.
     */
    private static char reverseOffsetter(char key, char character) {
        int keyIndex = ALPHABET.indexOf(key);
        int charIndex = ALPHABET.indexOf(character);

        if (keyIndex != -1 && charIndex != -1) {
            int originalIndex = (charIndex - keyIndex + ALPHABET.length()) % ALPHABET.length();
            return ALPHABET.charAt(originalIndex);
        }
        return character;
    }

    /**
     * Fails with IllegalArgumentException if there is no '\n' or the first line is empty. The key
     * line is written back unchanged and the rest is shifted, overwriting the file and returning
     * its absolute File. I/O errors are rethrown as RuntimeException.
     */
    public static File encrypt(File file) {
        try {
            String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            int keyEnd = content.indexOf('\n');
            
            if (keyEnd == -1) {
                throw new IllegalArgumentException("File must contain at least one newline (for key)");
            }
            
            // With Windows line endings the key keeps a trailing '\r', which is not in ALPHABET,
            // so text positions paired with it pass through unchanged.
            String key = content.substring(0, keyEnd);
            
            if (key.isEmpty()) {
                throw new IllegalArgumentException("First line (key) is empty");
            }

            String contentToEncrypt = content.substring(keyEnd + 1);
            StringBuilder encryptedContent = new StringBuilder();
            
            encryptedContent.append(key).append('\n');

            int keyIndex = 0;
            
            // keyIndex advances once per non-line-break character, including characters left as-is
            // because they are not in ALPHABET, and wraps to 0 after the key's last character.
            // decrypt advances the same way, which keeps the two aligned.
            for (int i = 0; i < contentToEncrypt.length(); i++) {
                char c = contentToEncrypt.charAt(i);
                
                // A \r\n pair is copied in one step by skipping the '\n'.
                if (c == '\n' || c == '\r') {
                    encryptedContent.append(c);
                    if (c == '\r' && i + 1 < contentToEncrypt.length() && contentToEncrypt.charAt(i + 1) == '\n') {
                        encryptedContent.append('\n');
                        i++;
                    }
                } else {
                    char currentKey = key.charAt(keyIndex);
                    char encryptedChar = offsetter(currentKey, c);
                    encryptedContent.append(encryptedChar);
                    keyIndex = (keyIndex + 1) % key.length();
                }
            }

            File encryptedFile = file.getAbsoluteFile();
            
            Files.write(encryptedFile.toPath(), encryptedContent.toString().getBytes(StandardCharsets.UTF_8));
            return encryptedFile;
            
        } catch (IOException e) {
            throw new RuntimeException("Error processing file: " + e.getMessage(), e);
        }
    }

    /**
     * Mirrors encrypt with reverseOffsetter, so it recovers the text only when the key line and
     * line-break layout match what encrypt or firstEncrypt wrote.
     */
    public static File decrypt(File file) {
        try {
            String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            int keyEnd = content.indexOf('\n');
            
            if (keyEnd == -1) {
                throw new IllegalArgumentException("Encrypted file is missing the key");
            }
            
            String key = content.substring(0, keyEnd);
            
            if (key.isEmpty()) {
                throw new IllegalArgumentException("Key is empty in the encrypted file");
            }

            String contentToDecrypt = content.substring(keyEnd + 1);
            StringBuilder decryptedContent = new StringBuilder();
            
            decryptedContent.append(key).append('\n');

            int keyIndex = 0;
            
            for (int i = 0; i < contentToDecrypt.length(); i++) {
                char c = contentToDecrypt.charAt(i);
                
                if (c == '\n' || c == '\r') {
                    decryptedContent.append(c);
                    if (c == '\r' && i + 1 < contentToDecrypt.length() && contentToDecrypt.charAt(i + 1) == '\n') {
                        decryptedContent.append('\n');
                        i++;
                    }
                } else {
                    char currentKey = key.charAt(keyIndex);
                    char decryptedChar = reverseOffsetter(currentKey, c);
                    decryptedContent.append(decryptedChar);
                    keyIndex = (keyIndex + 1) % key.length();
                }
            }

            // By default the input path is overwritten. When the absolute path contains
            // "encrypted_", the output goes to the same directory with every "encrypted_" removed
            // from the file name, leaving the input file as it was.
            String decryptedFileName = file.getAbsolutePath();
            
            if (decryptedFileName.contains("encrypted_")) {
                decryptedFileName = file.getAbsoluteFile().getParent() + File.separator + file.getName().replace("encrypted_", "");
            }
            
            File decryptedFile = new File(decryptedFileName);
            
            Files.write(decryptedFile.toPath(), decryptedContent.toString().getBytes(StandardCharsets.UTF_8));

            // The written file still starts with the key just used; replaceKey rereads it and
            // swaps that line for a new random key.
            replaceKey(decryptedFile);
            
            return decryptedFile;
            
        } catch (IOException e) {
            throw new RuntimeException("Error processing file: " + e.getMessage(), e);
        }
    }

    /**
     * Picks 8 to 19 characters (nextInt(12) returns 0 to 11) uniformly from ALPHABET using
     * SecureRandom, and characters may repeat.
     */
    public static String createKey() {
        SecureRandom random = new SecureRandom();
        int keyLength = 8 + random.nextInt(12);
        
        StringBuilder keyBuilder = new StringBuilder();

        for (int i = 0; i < keyLength; i++) {
            int randomIndex = random.nextInt(ALPHABET.length());
            keyBuilder.append(ALPHABET.charAt(randomIndex));
        }

        return keyBuilder.toString();
    }

    /**
     * Replaces everything before the first '\n' with a new key, and substring(keyEnd) keeps that
     * newline and all following text. A file with no newline raises IllegalArgumentException.
     */
    public static void replaceKey(File file) {
        try {
            String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            int keyEnd = content.indexOf('\n');
            
            if (keyEnd == -1) {
                throw new IllegalArgumentException("File must contain at least one newline (for key)");
            }
            
            String newKey = createKey();
            String newContent = newKey + content.substring(keyEnd);
            
            Files.write(file.toPath(), newContent.getBytes(StandardCharsets.UTF_8));
            
        } catch (IOException e) {
            throw new RuntimeException("Error replacing key in file: " + e.getMessage(), e);
        }
    }

    /**
     * Treats the whole file, first line included, as plaintext, puts a new random key line before
     * it and overwrites the file. Unlike encrypt it returns nothing, and an empty file becomes
     * just the key and a newline.
     */
    public static void firstEncrypt(File file) {
        try {
            String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            String key = createKey();
            StringBuilder encryptedContent = new StringBuilder();
            
            encryptedContent.append(key).append('\n');

            int keyIndex = 0;
            
            for (int i = 0; i < content.length(); i++) {
                char c = content.charAt(i);
                
                if (c == '\n' || c == '\r') {
                    encryptedContent.append(c);
                    if (c == '\r' && i + 1 < content.length() && content.charAt(i + 1) == '\n') {
                        encryptedContent.append('\n');
                        i++;
                    }
                } else {
                    char currentKey = key.charAt(keyIndex);
                    char encryptedChar = offsetter(currentKey, c);
                    encryptedContent.append(encryptedChar);
                    keyIndex = (keyIndex + 1) % key.length();
                }
            }

            File encryptedFile = file.getAbsoluteFile();
            
            Files.write(encryptedFile.toPath(), encryptedContent.toString().getBytes(StandardCharsets.UTF_8));
            
        } catch (IOException e) {
            throw new RuntimeException("Error processing file: " + e.getMessage(), e);
        }
    }
}
