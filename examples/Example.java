import com.github.ZenvaRa.Cryptography;

import java.io.File;
import java.nio.file.Files;

// Encrypts, decrypts and encrypts again the file given, printing it after each call.
public class Example {
    public static void main(String[] args) throws Exception {
        File file = new File(args[0]);

        Cryptography.firstEncrypt(file);
        System.out.println("Encrypted:\n" + Files.readString(file.toPath()));

        // decrypt can hand back a different file than it was given, so file is reassigned before
        // each read.
        file = Cryptography.decrypt(file);
        System.out.println("Decrypted:\n" + Files.readString(file.toPath()));

        file = Cryptography.encrypt(file);
        System.out.println("Encrypted again:\n" + Files.readString(file.toPath()));
    }
}
