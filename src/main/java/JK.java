/**
 * Holds one public int field, jk, which starts at 0 because the constructor sets nothing.
 */
public class JK {
    public int jk;

    public JK() {
    }
}
