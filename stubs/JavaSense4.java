/**
 * Stand-in for the driver of the USB hardware key (a device). It finds no key: S4Enum reports no
 * key contexts, so SK.skJ takes its own "Ошибка ключа!" path. Only the members SK calls are here.
 */
public class JavaSense4 {

    public static int S4_EXCLUSIZE_MODE = 1;
    public static int S4_GET_SERIAL_NUMBER = 2;
    private static final int S4_NO_KEY = 1;

    public int S4Startup() {
        return 0;
    }

    // No key attached: no contexts, size 0 bytes.
    public int S4Enum(SENSE4_CONTEXT[] ctx, int[] size) {
        size[0] = 0;
        return S4_NO_KEY;
    }

    public int S4OpenEx(SENSE4_CONTEXT ctx, S4OPENINFO info) {
        return S4_NO_KEY;
    }

    public int S4Control(SENSE4_CONTEXT ctx, int code, byte[] in, int inLen, byte[] out, int outLen, int[] returned) {
        returned[0] = 0;
        return S4_NO_KEY;
    }
}
