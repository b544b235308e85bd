/**
 * Excel не найден на этой машине (ReportFormMaker.getExcelInstallPath).
 */
public class MSExcelNotFoundException extends Exception {

    public MSExcelNotFoundException(String message) {
        super(message);
    }
}
