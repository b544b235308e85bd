/**
 * Open parameters for S4OpenEx in skJ: a size value and a share mode.
 */
class S4OPENINFO {
    public int dwS4OpenInfoSize;
    public int dwShareMode;
}
