/*
 * Tests SyroZo end to end by creating real EC key pairs with the JDK keytool, writing a
 * directories XML file, and running main with standard output captured. Assertions then check the
 * printed lines for hostname, keystores, subjects, missing directories, wrong passwords and empty
 * directories.
 */
package syrozo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

public class SyroZoTest {

    @TempDir
    Path dir;

    /**
     * Each call adds one alias to the given keystore, creating it if needed, so two calls on one
     * file yield two entries; a nonzero exit fails the test at once.
     */
    private void keytool(Path keyStore, String alias, String... extra) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", keyStore.toString(), "-storepass", "secret", "-keypass", "secret",
                "-alias", alias, "-dname", "CN=" + alias, "-keyalg", "EC"));
        command.addAll(Arrays.asList(extra));
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /**
     * Each argument becomes one directory element in argument order, and main reads it back with
     * the same store password keytool used.
     */
    private String run(String... directories) throws Throwable {
        Path xml = dir.resolve("directories.xml");
        StringBuilder content = new StringBuilder("<directories>");
        for (String directory : directories) {
            content.append("<directory>").append(directory).append("</directory>");
        }
        Files.writeString(xml, content.append("</directories>"));
        return capture(() -> SyroZo.main(new String[] {"-f", xml.toString(), "-p", "secret"}));
    }

    private String capture(Executable job) throws Throwable {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush makes every println reach the buffer before it is read.
        System.setOut(new PrintStream(captured, true));
        try {
            job.execute();
        } finally {
            // Restoring in finally keeps later tests printing to the console even when the job
            // throws.
            System.setOut(out);
        }
        return captured.toString();
    }

    @Test
    public void scansKeystoresInEveryListedDirectory() throws Throwable {
        Path sub = Files.createDirectories(dir.resolve("keys/sub"));
        keytool(dir.resolve("keys/a.jks"), "one", "-storetype", "JKS");
        // A second alias with a subject alternative name checks that every entry in one keystore
        // is listed.
        keytool(dir.resolve("keys/a.jks"), "two", "-storetype", "JKS", "-ext", "SAN=dns:example.org");
        keytool(sub.resolve("b.p12"), "three");
        // A plain text file beside the keystores must be skipped rather than reported.
        Files.writeString(dir.resolve("keys/notes.txt"), "no keystore");

        // The second directory is never created, so the run must report it and continue.
        String output = run(dir.resolve("keys").toString(), dir.resolve("missing").toString());

        assertTrue(output.startsWith("Hostname: "));
        assertTrue(output.contains("Directory " + dir.resolve("missing") + " does not exist"));
        // The trailing newline checks that the path ends its line.
        assertTrue(output.contains("Keystore: " + dir.resolve("keys/a.jks") + "\n"));
        assertTrue(output.contains("Keystore: " + sub.resolve("b.p12") + "\n"));
        assertFalse(output.contains("notes.txt"));
        for (String name : new String[] {"one", "two", "three"}) {
            assertTrue(output.contains("Subject: CN=" + name + ";Validity: [From: "), output);
        }
    }

    @Test
    public void reportsWrongPasswordAndNoKeystores() throws Throwable {
        keytool(dir.resolve("a.p12"), "one");
        // A wrong password must print a message and give back an empty list rather than throw.
        String message = capture(() -> assertTrue(new KeyStorePrinter(dir.resolve("a.p12").toString(),
                "wrong".toCharArray()).getCertificateLines().isEmpty()));
        assertTrue(message.contains("password was incorrect"));

        Path empty = Files.createDirectories(dir.resolve("empty"));
        assertTrue(run(empty.toString()).contains("No keystores found"));
    }
}
