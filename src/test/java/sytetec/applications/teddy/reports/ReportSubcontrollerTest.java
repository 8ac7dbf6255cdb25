/*
 * Checks the subcontroller report built from one template through generate, which constructs a
 * ReportSubcontroller with the en-GB locale, the configuration and the LibreOffice folder held by
 * ReportGeneralControllerTest, and returns the file bytes for the asked format. The xlsx output is
 * reopened with Apache POI to check sheet names and cell values. The csv output is searched as
 * text, and the pdf bytes are checked by their header. Construction with a template path that does
 * not exist must fail before any generation.
 */
package sytetec.applications.teddy.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

public class ReportSubcontrollerTest
{
	static final String TEMPLATE = "data/sytetec.applications.teddy/reports/subcontroller.xlsx";

	/**
	 * Builds a new ReportSubcontroller on each call, so each format is generated from the template
	 * on its own; the subcontroller argument is the index passed to the constructor (0 and 1 are
	 * used here).
	 */
	static byte[] generate(int subcontroller, String format) throws Exception
	{
		return new ReportSubcontroller("en-GB", subcontroller, ReportGeneralControllerTest.configuration(), TEMPLATE, ReportGeneralControllerTest.LIBREOFFICE).generate(format);
	}

	@Test
	public void xlsxAndCsvHoldTheSubcontroller() throws Exception
	{
		try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(generate(1, "xlsx"))))
		{
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < workbook.getNumberOfSheets(); i++) names.add(workbook.getSheetName(i));
			// one sheet per plan in place of "Planes", and only the action sheets in use
			assertEquals(List.of("Fases", "Transiciones", "Plan 1", "Plan 2", "Calendario", "Transiciones conflictivas", "Puesta en marcha", "AccionGrupoDirectoGrupoTrafico", "AccionSeleccionPlan"), names);
			XSSFSheet plan = workbook.getSheet("Plan 2");
			// POI row and cell indices are zero-based, so this is the second column of the third
			// row.
			assertEquals(2, plan.getRow(2).getCell(1).getNumericCellValue());
			assertEquals(20, plan.getRow(3).getCell(1).getNumericCellValue());
			// the second action of a type fills a copy of the first block, its own detector marked
			XSSFSheet actions = workbook.getSheet("AccionGrupoDirectoGrupoTrafico");
			assertEquals(1, actions.getRow(3).getCell(1).getNumericCellValue());
			assertEquals("Clear", actions.getRow(19).getCell(2).getStringCellValue());
			// The second block starts 25 rows below the first (row 3 to row 28). Row 44 is
			// therefore the copy of the first block's marked row 19, left blank, while the second
			// action marks row 50 instead.
			assertEquals(2, actions.getRow(28).getCell(1).getNumericCellValue());
			assertEquals("", actions.getRow(44).getCell(2).getStringCellValue());
			assertEquals("Clear", actions.getRow(50).getCell(2).getStringCellValue());
			assertEquals(2, workbook.getSheet("AccionSeleccionPlan").getRow(6).getCell(1).getNumericCellValue());
			// Pictures are checked only when AWT has a display; headless runs skip these
			// assertions.
			if (!GraphicsEnvironment.isHeadless())
			{
				for (String name : new String[] {"Fases", "Transiciones", "Plan 1", "Calendario", "Transiciones conflictivas", "Puesta en marcha"})
					assertTrue(ReportGeneralControllerTest.hasPicture(workbook.getSheet(name)), name);
			}
		}

		// The csv puts ';' between label and value and writes numbers as doubles, so an offset of
		// 10 appears as 10.0.
		String csv = new String(generate(0, "csv"), StandardCharsets.UTF_8);
		assertTrue(csv.contains("Offset;10.0"));
		assertTrue(csv.contains("Destination plan;2.0"));
		assertTrue(csv.contains("Plan selection"));
	}

	@Test
	public void pdfComesFromLibreOffice() throws Exception
	{
		// The test is skipped, not failed, when the LibreOffice folder has no soffice file.
		Assumptions.assumeTrue(new File(ReportGeneralControllerTest.LIBREOFFICE, "soffice").exists(), "LibreOffice not installed");
		byte[] pdf = generate(0, "pdf");
		// Every PDF begins with the bytes %PDF, which is enough to tell that the conversion
		// produced one.
		assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));
	}

	@Test
	public void missingTemplateFails()
	{
		// The constructor itself throws, so the template is checked before generate is ever
		// reached.
		Exception missing = assertThrows(Exception.class, () -> new ReportSubcontroller("en-GB", 0, ReportGeneralControllerTest.configuration(), "none.xlsx", ReportGeneralControllerTest.LIBREOFFICE));
		assertEquals("Template not found", missing.getMessage());
	}
}
