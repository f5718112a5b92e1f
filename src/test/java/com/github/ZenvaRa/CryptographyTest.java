/*
 * Tests Cryptography's static file operations on files in a JUnit temporary directory. Each test
 * writes text, calls one or more operations, then checks the file layout: a key on the first line,
 * then a body after the first newline. The helpers read a whole file, take that body, and check
 * that a key has a valid length and characters. The tests also pin down the file decrypt returns,
 * how encrypt treats characters outside the key alphabet, and which malformed inputs throw.
 */
package com.github.ZenvaRa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CryptographyTest {
    /**
     * Characters a generated key may contain; assertKey checks every key character against this
     * string.
     */
    private static final String ALPHABET = "AaBbCcDdEeFfGgHhIiJjKkLlMmNnÑñOoPpQqRrSsTtUuVvXxYyZzÁÀáàÉÈéèÍÌíìÓÒóòÚÙúùç0123456789 ºª,;.:/*-+_!@#$%&()=?¿¡'€·~¬[]{}`´<>";
    /**
     * Mixes a CRLF break, a bare LF break and accented letters, so the tests can check that both
     * kinds of break stay at the same positions after encryption.
     */
    private static final String TEXT = "Hola mundo\r\nadiós, ¿qué tal?\nfin";

    @TempDir
    Path dir;

    private File write(String name, String content) throws IOException {
        return Files.writeString(dir.resolve(name), content).toFile();
    }

    private static String read(File file) throws IOException {
        return Files.readString(file.toPath());
    }

    /**
     * Everything after the first '\n'. With no newline, indexOf gives -1, so the +1 makes it 0 and
     * the whole content is returned.
     */
    private static String body(File file) throws IOException {
        String content = read(file);
        return content.substring(content.indexOf('\n') + 1);
    }

    private static void assertKey(String key) {
        // Keys must be 8 to 19 characters long inclusive; the key is passed as the failure
        // message.
        assertTrue(key.length() >= 8 && key.length() <= 19, key);
        key.chars().forEach(c -> assertTrue(ALPHABET.indexOf(c) >= 0, key));
    }

    @Test
    void firstEncryptAddsKeyAndKeepsLineBreaks() throws IOException {
        File file = write("notes.txt", TEXT);
        Cryptography.firstEncrypt(file);

        // A limit of 2 splits only at the first newline, so the body's own breaks stay inside
        // lines[1].
        String[] lines = read(file).split("\n", 2);
        assertKey(lines[0]);
        assertNotEquals(TEXT, lines[1]);
        assertEquals(TEXT.length(), lines[1].length());
        assertEquals(TEXT.indexOf("\r\n"), lines[1].indexOf("\r\n"));
        assertEquals(TEXT.lastIndexOf('\n'), lines[1].lastIndexOf('\n'));
    }

    @Test
    void decryptRestoresTextUnderNewKey() throws IOException {
        Files.createDirectory(dir.resolve("encrypted_in"));
        File file = write("encrypted_in/encrypted_notes.txt", TEXT);
        Cryptography.firstEncrypt(file);
        String oldKey = read(file).split("\n", 2)[0];

        File decrypted = Cryptography.decrypt(file);
        // Only the file name loses its encrypted_ prefix: encrypted_in/encrypted_notes.txt becomes
        // encrypted_in/notes.txt, and the directory keeps its name.
        assertEquals(dir.resolve("encrypted_in/notes.txt").toFile(), decrypted);
        assertEquals(TEXT, body(decrypted));
        String newKey = read(decrypted).split("\n", 2)[0];
        assertKey(newKey);
        assertNotEquals(oldKey, newKey);
    }

    @Test
    void encryptUsesFileKeyAndPassesOtherCharacters() throws IOException {
        File file = write("notes.txt", "b\nAB\tW");
        assertEquals(file, Cryptography.encrypt(file));
        // With key "b", A becomes b and B becomes c, while the tab and W, which are not in
        // ALPHABET, come through unchanged.
        assertEquals("b\nbc\tW", read(file));
        assertEquals("AB\tW", body(Cryptography.decrypt(file)));
    }

    @Test
    void createKeyIsRandomAlphabetKey() {
        assertKey(Cryptography.createKey());
        // Two calls must give different keys.
        assertNotEquals(Cryptography.createKey(), Cryptography.createKey());
    }

    @Test
    void replaceKeyKeepsRest() throws IOException {
        File file = write("notes.txt", "key\n" + TEXT);
        Cryptography.replaceKey(file);
        assertKey(read(file).split("\n", 2)[0]);
        assertEquals(TEXT, body(file));
    }

    @Test
    void bareFileNameIsWrittenInPlace() throws IOException {
        // A bare relative name, so the File has no parent path and lives in the working directory.
        File file = new File(File.createTempFile("bare", ".txt", new File(".")).getName());
        try {
            Files.writeString(file.toPath(), TEXT);
            Cryptography.firstEncrypt(file);
            assertEquals(TEXT, body(Cryptography.decrypt(file)));
            Cryptography.encrypt(file);
            assertNotEquals(TEXT, body(file));
        } finally {
            // The file is outside the temporary directory, so it must be removed here.
            file.delete();
        }
    }

    @Test
    void mistakesThrow() throws IOException {
        // The first file has no newline and so no key line; the second has an empty key.
        File noNewline = write("a.txt", "key");
        File emptyKey = write("b.txt", "\ntext");
        assertThrows(IllegalArgumentException.class, () -> Cryptography.encrypt(noNewline));
        assertThrows(IllegalArgumentException.class, () -> Cryptography.encrypt(emptyKey));
        assertThrows(IllegalArgumentException.class, () -> Cryptography.decrypt(noNewline));
        assertThrows(IllegalArgumentException.class, () -> Cryptography.decrypt(emptyKey));
        assertThrows(IllegalArgumentException.class, () -> Cryptography.replaceKey(noNewline));
        assertThrows(RuntimeException.class, () -> Cryptography.firstEncrypt(dir.resolve("missing.txt").toFile()));
    }
}
