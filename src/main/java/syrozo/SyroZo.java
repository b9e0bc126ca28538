/*
 * Command-line entry point that lists keystore certificates. main parses the required file option
 * and an optional password, prompting on the console when no password is given; printCertificates
 * then reads the XML file as an array of KeyDirectory entries, walks each existing directory
 * recursively for names ending in .jks or p12, and prints every collected keystore's lines through
 * a new KeyStorePrinter that uses the one shared password.
 */
package syrozo;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.Console;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class SyroZo {

    public static void main(String[] args) throws IOException, CertificateException, NoSuchAlgorithmException {

        // Define valid command line options
        Options options = new Options();
        Option file = new Option("f","file", true, "Input file");
        file.setRequired(true);
        options.addOption(file);
        Option password = new Option("p", "password", true, "Password");
        file.setRequired(true);
        options.addOption(password);

        CommandLineParser parser = new DefaultParser();
        HelpFormatter formatter = new HelpFormatter();
        CommandLine cmd;

        // parse command line arguments
        try {
            cmd = parser.parse(options, args);
        } catch(ParseException pe) {
            System.out.println(pe.getMessage());
            formatter.printHelp("Key Explorer", options);
            System.exit(1);
            // Never reached after exit, but it lets the compiler treat cmd as definitely assigned
            // below.
            return;
        }

        String inputFile = cmd.getOptionValue("file");
        String passwordInput = cmd.getOptionValue("password");

        char[] pass;
        // An absent or empty password option falls back to an interactive prompt.
        if (passwordInput == null || passwordInput.equals(""))
        {
            System.out.print("Password: ");
            Console console = System.console();
            // System.console returns null when no terminal is attached, such as with redirected
            // input, so no prompt is read then.
            if (console != null) {
                // readPassword keeps the typed characters from echoing.
                pass = console.readPassword();
            } else
            {
                pass = "".toCharArray();
            }
        }else
        {
            pass = passwordInput.toCharArray();
        }
        new SyroZo().printCertificates(inputFile, pass);

    }

    private void printCertificates(String inputFile, char[] pass) throws IOException, CertificateException, NoSuchAlgorithmException {

        // Output starts with the local host name, followed by a blank line from the appended
        // newline.
        System.out.println("Hostname: " + InetAddress.getLocalHost().getHostName() + "\n");

        List<KeyDirectory> directories = new ArrayList<>();
        List<String> keyStoreList = new ArrayList<>();

        byte[] bytes = Files.readAllBytes(Paths.get(inputFile));
        ObjectMapper mapper = new XmlMapper();
        // The XML root is read as an array, one KeyDirectory per listed directory, whose toString
        // serves as the path below.
        directories.addAll(Arrays.asList(mapper.readValue(bytes, KeyDirectory[].class)));

        for (KeyDirectory dir : directories) {
            String directory = dir.toString();
            // verify the given path exists, if not print a message
            if (Files.exists(Paths.get(directory))) {
                // lista todos los archivos de mi directorio
                Files.walk(Paths.get(directory))
                        .map(x -> x.toString())
                        .filter(s -> s.endsWith(".jks") || s.endsWith("p12"))
                        .forEach(keyStoreList::add);
            } else {
                // Missing directories are reported and skipped, so later ones are still scanned.
                System.out.printf("Directory %s does not exist\n\n",directory);
            }
        }
        // print certificate details
        if (keyStoreList.size() > 0) {
            for (String keyStore : keyStoreList) {
                System.out.println("Keystore: " + keyStore);
                // The same password is tried on every keystore found.
                KeyStorePrinter printer = new KeyStorePrinter(keyStore, pass);
                printer.getCertificateLines().forEach(System.out::println);
                System.out.println();
            }
        } else
        {
            System.out.println("No keystores found");
        }
    }
}
