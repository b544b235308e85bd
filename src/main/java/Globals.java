/**
 * Shared paths, all rooted at the working directory. Each ends in a "/" so file names can be
 * appended directly.
 */
public final class Globals {

    public static final String sSmetsFileExt = ".aps";
    public static final String sBasesFileExt = ".apb";           // справочники
    public static final String sTechPartFileExt = ".ath";
    public static final String sTablesFileExt = ".apt";          // таблицы
    /**
     * Must stay declared above the fields built from it, because static initializers run in
     * textual order.
     */
    public static String PathSys = System.getProperty("user.dir") + "/";
    /**
     * Mutable, and FileTree rewrites it on every selection.
     */
    public static String PathWork = PathSys + "adept_proekt_user/Smets/";               //  текущий путь к ресурсам
    public static String PathBase = PathSys + "adept_proekt_user/Bases/";
    public static String PathTemp = PathSys + "adept_proekt_user/temp/";

    public static String PathTempP = PathSys + "adept_proekt_user/tempP/";
    public static String PathPrint = PathSys + "adept_proekt_user/Templates/";
    public static String PathAdept = PathSys + "adept_proekt_user/";
    public static String PathSelectedBases = PathSys + "adept_proekt_user/SelectedBases/";
}
