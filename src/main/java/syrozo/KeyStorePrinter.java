/*
 * Opens one keystore file as a JKS keystore with the given password, collects the certificate
 * under every alias, and turns each certificate into one text line of subject and validity joined
 * by a semicolon.
 */
package syrozo;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class KeyStorePrinter {

    private String name;
    private char[] pass;
    /**
     * Both lists are filled by getCertificateLines and never cleared, so a second call on the same
     * printer appends to what the first left.
     */
    private List<Certificate> certificates = new ArrayList<>();
    private List<String> output = new ArrayList<>();

    public KeyStorePrinter(String name, char[] pass) {
        this.name = name;
        this.pass = pass;
    }

    public List<String> getCertificateLines() throws CertificateException, NoSuchAlgorithmException {
        // load certificates from the keystore file
        try {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            keyStore.load(new FileInputStream(name), pass);
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                certificates.add(keyStore.getCertificate(aliases.nextElement()));
            }
            // get subject and validity details
            for (Certificate cert : certificates) {
                // Splitting on runs of newlines keeps blank lines out of the array.
                String[] lines = cert.toString().split("[\n]+");
                String validity = "";
                String subject = "";
                for (int i = 0; i < lines.length; i++) {
                    if (lines[i].contains("Validity:")) {
                        // The validity text spans this line and the next; both are trimmed and
                        // joined with no separator.
                        validity = lines[i].trim() + lines[i+1].trim();
                    }
                    if (lines[i].contains("Subject:")) {
                        // Lines that also mention KeyIdentifier are skipped, and the last
                        // remaining Subject line wins.
                        if (!lines[i].contains("KeyIdentifier")) {
                            subject = lines[i].trim();
                        }
                    }
                }
                output.add(subject + ";" + validity);
            }
        }catch(IOException | KeyStoreException e) {
            // Only the message is printed, and the lines built so far are still returned.
            System.out.println(e.getMessage());
        }
        return output;
    }
}
