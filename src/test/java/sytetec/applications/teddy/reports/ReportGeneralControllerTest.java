/*
 * Builds a fixed controller configuration in code and has ReportGeneralController fill the
 * template with it as xlsx, csv and pdf. The xlsx bytes are reopened with POI and selected cells,
 * fills and styles are checked; the csv is checked as text with ";" between fields. The pdf test
 * runs only when soffice exists under LIBREOFFICE. A missing template fails in the constructor,
 * and an unknown format fails in generate().
 */
package sytetec.applications.teddy.reports;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_ConflictiveTransition;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Link;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Phase;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Plan;
import art.library.model.devices.colors.controller.M.configuration.M_ActionOnDemand;
import art.library.model.devices.colors.controller.M.configuration.M_Demand;
import art.library.model.devices.colors.controller.M.configuration.M_SpecialDay;
import art.library.model.devices.colors.controller.M.configuration.M_TimeTable;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

public class ReportGeneralControllerTest
{
	/**
	 * Folder of the office program used for the pdf conversion; the pdf test looks for soffice
	 * there.
	 */
	static final String LIBREOFFICE = "/usr/lib/libreoffice/program";
	static final String TEMPLATE = "data/sytetec.applications.teddy/reports/general.xlsx";

	/**
	 * Two subcontrollers of two traffic groups each (groups 1 and 2 incompatible), two plans each,
	 * two demands, a special day, a week timetable, a startup, a conflictive transition and actions.
	 */
	static M_ControllerConfiguration configuration()
	{
		M_ControllerConfiguration configuration = new M_ControllerConfiguration();
		configuration.propietary.controllerNumber = "000042";
		configuration.propietary.configurationCode = "CODE01";
		for (int i = 0; i < 4; i++) configuration.addTrafficGroup();
		// Group index 0 (group 1) gets group 2 in its incompatibility list.
		configuration.getTrafficGroups().get(0).lincompatibility.add(2);
		configuration.addDemand();
		configuration.addDemand();
		M_Demand demand = configuration.ldemand.get(0);
		demand.C.add(5);
		demand.M.add(1);
		// Demand 1 gets a complement of 5, an M entry of 1 and a memory action mask of 3.
		demand.memoryActionMask = 3;
		// demand 2: a complement without its treatment
		configuration.ldemand.get(1).C.add(1);
		M_SpecialDay day = new M_SpecialDay();
		day.day = 25;
		day.month = 12;
		day.weekday = 7;
		configuration.addSpecialDay(day);
		Calendar week = Calendar.getInstance();
		week.clear();
		// Built the same way as the week start in the timetable editor.
		week.set(2000, Calendar.MAY, 1, 0, 0, 0);
		for (int s = 0; s < 2; s++)
		{
			configuration.addSubcontroller();
			M_SubcontrollerConfiguration subcontroller = configuration.lsubcontroller.get(s);
			// The first argument is 1 for the first subcontroller and 3 for the second; the second
			// argument is 2 both times.
			subcontroller.updateTrafficGroups(1 + 2 * s, 2);
			subcontroller.lphaseStable.add(phase(1, 1, 3));
			subcontroller.lphaseStable.add(phase(2, 3, 1));
			for (int p = 0; p < 2; p++)
			{
				subcontroller.addSytetecPlan();
				ALUVISA_Plan plan = subcontroller.listPlan.get(p);
				plan.structure = 1;
				// Offsets are 10 for the first plan and 20 for the second.
				plan.offset = 10 * (p + 1);
				plan.lphase.add(phase(1, 1, 3));
				plan.lphase.add(phase(2, 3, 1));
				plan.llink.add(link(subcontroller, 1, 2));
				plan.llink.add(link(subcontroller, 2, 1));
			}
			M_TimeTable timetable = new M_TimeTable();
			timetable.timestampStart = week.getTimeInMillis();
			// A single entry that covers the whole week: 7 × 86 400 000 ms after the start.
			timetable.timestampEnd = week.getTimeInMillis() + 7 * 86400000L;
			timetable.operationMode = 1;
			timetable.plan = 1;
			subcontroller.ltimetable.add(timetable);
			subcontroller.startup.lPhase.add(phase(1, 4, 18));
			ALUVISA_ConflictiveTransition conflictive = new ALUVISA_ConflictiveTransition();
			conflictive.sourcePlan = 1;
			conflictive.destinationPlan = 2;
			conflictive.updateIntergreens(subcontroller, 3);
			subcontroller.addConflictiveTransition(conflictive);
			// two actions of one type (the second fills a copied block) and one of another
			int[][] actions = {{4, 1}, {4, 1 << 6}, {21, 0}};
			for (int[] a : actions)
			{
				subcontroller.addAction();
				M_ActionOnDemand action = subcontroller.laction.get(subcontroller.laction.size() - 1);
				action.actionType = a[0];
				action.cancellationMask = a[1];
				action.group_trafficGroupNumber = 2;
				action.planselection_plan = 2;
			}
		}
		return configuration;
	}

	/**
	 * Each phase has a maximum time of 20 and one color value per argument.
	 */
	static ALUVISA_Phase phase(int number, int... colors)
	{
		ALUVISA_Phase phase = new ALUVISA_Phase();
		phase.number = number;
		phase.maximumTime = 20;
		for (int color : colors) phase.lcolor.add(color);
		return phase;
	}

	static ALUVISA_Link link(M_SubcontrollerConfiguration subcontroller, int source, int destination)
	{
		ALUVISA_Link link = new ALUVISA_Link();
		link.sourcePhase = source;
		link.destinationPhase = destination;
		// Intergreens of the link are filled by updateIntergreens with a value of 3.
		link.updateIntergreens(subcontroller, 3);
		return link;
	}

	/**
	 * True only when the sheet has a drawing that holds at least one shape.
	 */
	static boolean hasPicture(XSSFSheet sheet)
	{
		return sheet.getDrawingPatriarch() != null && !sheet.getDrawingPatriarch().getShapes().isEmpty();
	}

	static byte[] generate(String format) throws Exception
	{
		// A new configuration is built on each call, so every format gets the same input.
		return new ReportGeneralController("en-GB", configuration(), TEMPLATE, LIBREOFFICE).generate(format);
	}

	@Test
	public void xlsxAndCsvHoldTheConfiguration() throws Exception
	{
		try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(generate("xlsx"))))
		{
			assertEquals(13, workbook.getNumberOfSheets());
			assertEquals("000042", workbook.getSheetAt(0).getRow(2).getCell(1).getStringCellValue());
			assertEquals("CODE01", workbook.getSheetAt(0).getRow(3).getCell(1).getStringCellValue());
			// traffic groups per subcontroller
			XSSFSheet groups = workbook.getSheetAt(5);
			assertEquals(2, groups.getRow(3).getCell(1).getNumericCellValue());
			assertEquals(2, groups.getRow(4).getCell(1).getNumericCellValue());
			assertEquals(4, groups.getRow(9).getCell(4).getNumericCellValue());
			// groups 1 and 2 incompatible (red) both ways, 1 and 3 compatible (white)
			XSSFSheet conflicts = workbook.getSheetAt(7);
			// 255 does not fit in a signed byte, so it is cast.
			byte[] red = {(byte) 255, 0, 0};
			assertArrayEquals(red, conflicts.getRow(4).getCell(2).getCellStyle().getFillForegroundXSSFColor().getRGB());
			assertArrayEquals(red, conflicts.getRow(5).getCell(1).getCellStyle().getFillForegroundXSSFColor().getRGB());
			assertFalse(Arrays.equals(red, conflicts.getRow(4).getCell(3).getCellStyle().getFillForegroundXSSFColor().getRGB()));
			// demand 1 has one mask pair, demand 2 a block of its own
			XSSFSheet demands = workbook.getSheetAt(10);
			assertEquals(1, demands.getRow(3).getCell(1).getNumericCellValue());
			assertEquals("1. Treatment", demands.getRow(9).getCell(0).getStringCellValue());
			assertEquals("Demand 2", demands.getRow(11).getCell(0).getStringCellValue());
			// Matching style indexes show that demand 2's block reuses the styles of demand 1's
			// rows.
			assertEquals(demands.getRow(8).getCell(1).getCellStyle().getIndex(), demands.getRow(17).getCell(1).getCellStyle().getIndex());
			// Checked only when a display is present, because drawing the picture needs graphics.
			if (!GraphicsEnvironment.isHeadless()) assertTrue(hasPicture(workbook.getSheetAt(11)));
		}

		String csv = new String(generate("csv"), StandardCharsets.UTF_8);
		assertTrue(csv.contains("Controller number;000042"));
		// The mask count is written in double form, 1.0.
		assertTrue(csv.contains("Number of masks;1.0"));
		assertTrue(csv.contains("Demand 2"));
		assertTrue(csv.contains("Damaged green group;;;;;"));
	}

	@Test
	public void pdfComesFromLibreOffice() throws Exception
	{
		Assumptions.assumeTrue(new File(LIBREOFFICE, "soffice").exists(), "LibreOffice not installed");
		byte[] pdf = generate("pdf");
		// A pdf file begins with the bytes "%PDF".
		assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));
	}

	@Test
	public void missingTemplateAndUnknownFormatFail() throws Exception
	{
		Exception missing = assertThrows(Exception.class, () -> new ReportGeneralController("en-GB", configuration(), "data/sytetec.applications.teddy/reports/none.xlsx", LIBREOFFICE));
		assertEquals("Template not found", missing.getMessage());
		Exception format = assertThrows(Exception.class, () -> generate("doc"));
		// The expected text is exactly what the code throws.
		assertEquals("Unknow format", format.getMessage());
	}
}
