/**
 * Настройки печати, передаваемые формам отчетов (ReportFormMaker.writeReport,
 * AdditionalFuncs.makeTempFileForPrint).
 */
public class Settings {
}
