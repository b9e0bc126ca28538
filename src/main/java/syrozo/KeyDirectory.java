/*
 * Holds a directory path string and returns it unchanged from toString.
 */
package syrozo;

public class KeyDirectory {

    private String path;

    public KeyDirectory(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
