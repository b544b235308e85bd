/**
 * Plain holder with a size field and an 8-byte attribute buffer.
 */
class S4CREATEDIRINFO {
    public int dwS4CreateDirInfoSize;
    byte szAtr[] = new byte[8];
}
