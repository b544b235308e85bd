/**
 * Per-key record that S4Enum fills and S4OpenEx and S4Control then take.
 */
class SENSE4_CONTEXT {
    public int dwIndex;
    public int dwVersion;
    public int hLock;
    public byte[] reserve = new byte[12];
    public byte[] bAtr = new byte[56];
    public byte[] bID = new byte[8];
    public int dwAtrLen;

}
