/**
 * Loads HC.dll from the working directory when the class is initialised, and declares the native
 * CalcHash.
 */
class HC1 {


    static {
        try {
            System.load(System.getProperty("user.dir") + "/HC.dll");

        } catch (Throwable e) {
            throw e;
        }
    }

    public native String CalcHash(String s);
}
