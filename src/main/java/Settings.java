/**
 * Настройки печати, передаваемые формам отчетов (ReportFormMaker.writeReport,
 * AdditionalFuncs.makeTempFileForPront).
 */
public class Settings {
}
