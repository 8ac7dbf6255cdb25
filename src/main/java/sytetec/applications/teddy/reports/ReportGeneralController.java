/*
 * Fills a multi-sheet Excel workbook, opened from a template, with the settings of one traffic
 * controller configuration and returns it as bytes through the superclass save step. The
 * constructor reloads the shared application configuration, records the language and opens the
 * template, so generate only works on an instance whose construction succeeded. generate walks
 * thirteen template sheets by fixed position, sets each one's print layout and passes it to a
 * writer that puts values at fixed row and column coordinates, copying template rows when a list
 * needs more room. Converter methods turn numeric codes and flags into message strings for the
 * chosen language, and several writers paint bit masks as coloured cells. Each sheet writer
 * catches its own exceptions, so a failure leaves that sheet partly filled while later sheets are
 * still written.
 */
package sytetec.applications.teddy.reports;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.configuration.Configuration;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.DeviceConfiguration;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_AlarmsManagement;
import art.library.model.devices.colors.controller.M.configuration.M_Demand;
import art.library.model.devices.colors.controller.M.configuration.M_DirectGroup;
import art.library.model.devices.colors.controller.M.configuration.M_Intermitences;
import art.library.model.devices.colors.controller.M.configuration.M_IoCard;
import art.library.model.devices.colors.controller.M.configuration.M_LampProfile;
import art.library.model.devices.colors.controller.M.configuration.M_Lamps;
import art.library.model.devices.colors.controller.M.configuration.M_LogicalDetector;
import art.library.model.devices.colors.controller.M.configuration.M_OperationMode;
import art.library.model.devices.colors.controller.M.configuration.M_PhysicalDetectorStrategical;
import art.library.model.devices.colors.controller.M.configuration.M_PhysicalDetectorTactical;
import art.library.model.devices.colors.controller.M.configuration.M_Propietary;
import art.library.model.devices.colors.controller.M.configuration.M_SafetyGeneral;
import art.library.model.devices.colors.controller.M.configuration.M_TrafficGroup;
import art.library.utils.resources.Resources;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.rmi.ServerException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellCopyPolicy;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.PaperSize;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.Units;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder;

/**
 * Builds on XLSX, whose workbook and language fields and createRow, setBorderWithColor and
 * saveAndClose helpers are used here; every sheet writer changes in place the one workbook opened
 * by the constructor.
 */
public class ReportGeneralController extends XLSX {
	
	//private properties
	private M_ControllerConfiguration configuration = null;
	/**
	 * Report title, resolved from its message key when the instance is constructed.
	 */
	private String name = null;
	/**
	 * Template path, tried first on the local filesystem and then as a resource by execute.
	 */
	private String fileNameTemplate = null;
	/**
	 * Passed unchanged, together with the requested format, to saveAndClose when generate
	 * finishes.
	 */
	private String binaryPath = null;
	/**
	 * 
	 * @param language	: Language to select the common string languages
	 * @param configuration	: MController configuration to print 
	 * @param fileNameTemplate	: Filename Templete to load the workbook
	 * @param binaryPath	String Template Path of local filesystem
	 * @throws Exception	
	 */
	public ReportGeneralController(
									String language,
									M_ControllerConfiguration configuration,
									String 	  fileNameTemplate,
									String	  binaryPath
									
									) throws Exception{
		// Every construction deserializes the application JSON resource again into the static
		// Shared.configuration, replacing whatever an earlier instance loaded; the language stored
		// next also lives in that shared object, so the language seen through Shared.configuration
		// is the one of the most recently constructed report.
		sytetec.applications.teddy.Shared.configuration = (sytetec.applications.teddy.configuration.Configuration) Serialization.deserialize(
				sytetec.applications.teddy.configuration.Configuration.class , Resources.getResourceStream ("data/"+Shared.applicationName+".json"));
		sytetec.applications.teddy.Shared.configuration.language = language;
		// Most getMessage calls in this class pass this field explicitly, so they keep this
		// report's language even if the shared configuration changes later; the title below uses
		// the overload without a language argument.
		this.language = language;
		this.configuration = configuration;
		this.name = sytetec.applications.teddy.Shared.getMessage ("Report Teddy Configuration General");
		this.fileNameTemplate = fileNameTemplate;
		this.binaryPath = binaryPath;
		// The template has to be opened here because generate reads sheets from the workbook
		// straight away; a missing template makes the constructor throw, so no half-built instance
		// is returned.
		execute();
	}

	/**
	 * Opens the template: a path that exists on disk wins, otherwise the same name is resolved
	 * through Resources. Only when neither exists is a ServerException carrying the "Template not
	 * found" message in the report language thrown, and the constructor passes it on.
	 */
	private void execute() throws Exception{
		File file = new File(fileNameTemplate);
		//Fall back to resources
		if(!file.exists()) {
			file = Resources.getResourceFile(fileNameTemplate);
		}
		if(!file.exists())
			throw new ServerException (Shared.getMessage(language,"Template not found"));
		// The whole template is read into memory as an XSSF workbook; later writes change only
		// this in-memory object, not the template file.
		this.workbook = new XSSFWorkbook(new FileInputStream(file));
	}
	
	/**
	 * Writes sheets in template order, indexes 0 through 12. The template needs at least thirteen
	 * sheets, since getSheetAt rejects an index past the last sheet and that exception is not
	 * caught here. Each sheet gets its print setup before its writer runs; only the demands and
	 * special-days sheets, indexes 10 and 11, print in landscape. The format argument is used only
	 * by the final save step.
	 */
	public byte[] generate(String format) throws Exception {
		XSSFSheet sheetGeneral = workbook.getSheetAt(0);
				printSetupConfig(sheetGeneral, false);
		operationGeneral(sheetGeneral, this.configuration);
		XSSFSheet sheetInputs = workbook.getSheetAt(1);
				printSetupConfig(sheetInputs, false);
		operationInputs(sheetInputs, this.configuration);
		XSSFSheet sheetSafetyGeneral = workbook.getSheetAt(2);
				printSetupConfig(sheetSafetyGeneral, false);
		operationSafetyGeneral(sheetSafetyGeneral, this.configuration);
		XSSFSheet sheetLampProfiles = workbook.getSheetAt(3);
				printSetupConfig(sheetLampProfiles, false);
		operationLampProfiles(sheetLampProfiles, this.configuration);
		XSSFSheet sheetIOCards = workbook.getSheetAt(4);
				printSetupConfig(sheetIOCards, false);
		operationIOCards(sheetIOCards, this.configuration);
		XSSFSheet sheetTrafficGroups = workbook.getSheetAt(5);
				printSetupConfig(sheetTrafficGroups, false);
		operationTrafficGroup(sheetTrafficGroups, this.configuration);
		XSSFSheet sheetDirectGroups = workbook.getSheetAt(6);
				printSetupConfig(sheetDirectGroups, false);
		operationDirectGroup(sheetDirectGroups, this.configuration);
		XSSFSheet sheetConflicts = workbook.getSheetAt(7);
				printSetupConfig(sheetConflicts, false);
		operationConflicts(sheetConflicts, this.configuration);
		XSSFSheet sheetPhysicalDetectors = workbook.getSheetAt(8);
				printSetupConfig(sheetPhysicalDetectors, false);
		operationPhysicalDetectors(sheetPhysicalDetectors, this.configuration);
		XSSFSheet sheetLogicalDetectors = workbook.getSheetAt(9);
				printSetupConfig(sheetLogicalDetectors, false);
		operationLogicalDetectors(sheetLogicalDetectors, this.configuration);
		XSSFSheet sheetDemands = workbook.getSheetAt(10);
				printSetupConfig(sheetDemands, true);
		operationDemands(sheetDemands, this.configuration);
		XSSFSheet sheetSpecialDays = workbook.getSheetAt(11);
				printSetupConfig(sheetSpecialDays, true);
		operationSpecialDays(sheetSpecialDays, this.configuration);
		XSSFSheet sheetAlarms = workbook.getSheetAt(12);
				printSetupConfig(sheetAlarms, false);
		operationAlarms (sheetAlarms, this.configuration);
		//refresca para que actualice las formulas 
		workbook.setForceFormulaRecalculation(true);
		// The returned bytes are what the superclass save step produces for the requested format
		// and the binary path given to the constructor, after every sheet writer has run.
		return super.saveAndClose(format,binaryPath);
	}
	
	/**
	 * Writes scalar settings into column 1 of rows 2 to 22, with minimum and maximum pairs for
	 * temperature, voltage and the slow and fast intermittence times in columns 2 and 4 of rows 16
	 * to 19. getRow and getCell are used, so each target cell must already exist in the template.
	 * A missing cell or a null propietary, operationMode or intermitences object throws, the catch
	 * discards it and every cell after that point stays as in the template. A null configuration
	 * leaves the sheet untouched.
	 */
	private void operationGeneral (XSSFSheet sheetGeneral,DeviceConfiguration deviceConfiguration) throws Exception {
		if(deviceConfiguration != null) {
			M_ControllerConfiguration mControllerConfiguration = (M_ControllerConfiguration)deviceConfiguration;
			try {
				M_Propietary mProperty = mControllerConfiguration.propietary;
				M_OperationMode mOperationMode = mControllerConfiguration.operationMode;
				M_Intermitences mIntermitence = mControllerConfiguration.intermitences;
				sheetGeneral.getRow(2).getCell(1).setCellValue(mProperty.controllerNumber);
				sheetGeneral.getRow(3).getCell(1).setCellValue(mProperty.configurationCode);
				sheetGeneral.getRow(4).getCell(1).setCellValue(
						getFrequencyByCode(mProperty.frequency));
				
				sheetGeneral.getRow(5).getCell(1).setCellValue(
						getEnabledDisbledCheck( mProperty.lampSupervision));
				sheetGeneral.getRow(6).getCell(1).setCellValue(
						getTimeReferenceCheck(  mProperty.internalClock));
				sheetGeneral.getRow(7).getCell(1).setCellValue(
						getNameInput(  mProperty.openDoor, isITC3(mControllerConfiguration)));
				sheetGeneral.getRow(8).getCell(1).setCellValue(mProperty.communicationsTimeout);
				sheetGeneral.getRow(9).getCell(1).setCellValue(mProperty.adaptativeTimeout);
				
				// mode and plans are numeric codes turned into messages; a code outside the listed
				// cases writes an empty string. Example: mode 2 gives the "Actuated" message,
				// plans 1 the "External" message.
				sheetGeneral.getRow(10).getCell(1).setCellValue(getOperationMode(mOperationMode.mode));
				sheetGeneral.getRow(11).getCell(1).setCellValue(getOperationModePlan(mOperationMode.plans));
				
				sheetGeneral.getRow(12).getCell(1).setCellValue(getVoltageByCode( mProperty.lampVoltage));
				sheetGeneral.getRow(13).getCell(1).setCellValue(getDetecDataTypeByCode(mProperty.detectorsDataType));
				sheetGeneral.getRow(14).getCell(1).setCellValue(getDetecDataTypeByCode(mProperty.detectorsAdaptativeDataType));
				sheetGeneral.getRow(15).getCell(1).setCellValue(getReferenceTime(mProperty.referenceTime));
				sheetGeneral.getRow(16).getCell(2).setCellValue(mProperty.temperatureMin);
				sheetGeneral.getRow(16).getCell(4).setCellValue(mProperty.temperatureMax);
				sheetGeneral.getRow(17).getCell(2).setCellValue(mProperty.voltageMin);
				sheetGeneral.getRow(17).getCell(4).setCellValue(mProperty.voltageMax);
				// Intermitencias
				sheetGeneral.getRow(18).getCell(2).setCellValue(mIntermitence.slowON);
				sheetGeneral.getRow(18).getCell(4).setCellValue(mIntermitence.slowOFF);
				sheetGeneral.getRow(19).getCell(2).setCellValue(mIntermitence.fastON);
				sheetGeneral.getRow(19).getCell(4).setCellValue(mIntermitence.fastOFF);
				// Clasificaciones
				sheetGeneral.getRow(20).getCell(1).setCellValue(Arrays.toString(mProperty.classificationSpeeds));
				sheetGeneral.getRow(21).getCell(1).setCellValue(Arrays.toString(mProperty.classificationLengths));	
				sheetGeneral.getRow(22).getCell(1).setCellValue( mProperty.serialSettings);	
				// Thin black borders go on columns 1 to 5 of rows 2 to 21; this runs only when
				// every value above was written, because an exception jumps straight to the catch.
				for(int i = 2; i<=21;i++)
					setBorderWithColor(sheetGeneral, new CellRangeAddress(i, i, 1, 5), BorderStyle.THIN, Color.BLACK.getRGB());
			}catch(Exception cce) {
			}
		}
	}

	/**
	 * Four buttonGuard, four synchronizationOutput, four synchronizationInput and seven
	 * programmedAlarms entries each land in column 1 of their own row, with rows 7, 12 and 17 left
	 * unwritten between the groups. Arrays are read by fixed index, so a shorter array throws at
	 * its first missing index and the catch leaves that row, every later row and the borders as in
	 * the template.
	 */
	private void operationInputs (XSSFSheet sheetInputs,DeviceConfiguration deviceConfiguration) throws Exception{
		if(deviceConfiguration != null) {
			M_ControllerConfiguration mControllerConfiguration = (M_ControllerConfiguration)deviceConfiguration;
			try {
				M_Propietary mProperty = mControllerConfiguration.propietary;
				// Computed once so every entry on this sheet uses one naming scheme: "Digital
				// input" or "Digital output" numbering when true, the index ranges of
				// getNameInputsByIndexCode when false.
				boolean isItc3 = isITC3(mControllerConfiguration);
				
				sheetInputs.getRow(3).getCell(1).setCellValue( getNameInput(  mProperty.buttonGuard[0] , isItc3));
				sheetInputs.getRow(4).getCell(1).setCellValue( getNameInput(  mProperty.buttonGuard[1] , isItc3));
				sheetInputs.getRow(5).getCell(1).setCellValue( getNameInput(  mProperty.buttonGuard[2] , isItc3));
				sheetInputs.getRow(6).getCell(1).setCellValue( getNameInput(  mProperty.buttonGuard[3] , isItc3));

				// Outputs go through getNameOutput, which in the lamp-profile case writes the
				// number as it is instead of subtracting 500 as getNameInput does.
				sheetInputs.getRow(8).getCell(1).setCellValue( getNameOutput(  mProperty.synchronizationOutput[0] , isItc3));
				sheetInputs.getRow(9).getCell(1).setCellValue( getNameOutput(  mProperty.synchronizationOutput[1] , isItc3));
				sheetInputs.getRow(10).getCell(1).setCellValue( getNameOutput( mProperty.synchronizationOutput[2] , isItc3));
				sheetInputs.getRow(11).getCell(1).setCellValue( getNameOutput( mProperty.synchronizationOutput[3] , isItc3));
			
				sheetInputs.getRow(13).getCell(1).setCellValue( getNameInput( mProperty.synchronizationInput[0] , isItc3));
				sheetInputs.getRow(14).getCell(1).setCellValue( getNameInput( mProperty.synchronizationInput[1] , isItc3));
				sheetInputs.getRow(15).getCell(1).setCellValue( getNameInput( mProperty.synchronizationInput[2] , isItc3));
				sheetInputs.getRow(16).getCell(1).setCellValue( getNameInput( mProperty.synchronizationInput[3] , isItc3));
				
				sheetInputs.getRow(18).getCell(1).setCellValue( getNameInput( mProperty.programmedAlarms[0] , isItc3));
				sheetInputs.getRow(19).getCell(1).setCellValue( getNameInput( mProperty.programmedAlarms[1] , isItc3));
				sheetInputs.getRow(20).getCell(1).setCellValue( getNameInput( mProperty.programmedAlarms[2] , isItc3));
				sheetInputs.getRow(21).getCell(1).setCellValue( getNameInput( mProperty.programmedAlarms[3] , isItc3));
				sheetInputs.getRow(22).getCell(1).setCellValue( getNameInput( mProperty.programmedAlarms[4] , isItc3));
				sheetInputs.getRow(23).getCell(1).setCellValue( getNameInput( mProperty.programmedAlarms[5] , isItc3));
				

				sheetInputs.getRow(24).getCell(1).setCellValue( getNameInput( mProperty.programmedAlarms[6] , isItc3));

				// Same border treatment as the general sheet, over rows 3 to 24 and columns 1 to
				// 5, and likewise skipped when any entry above threw.
				for(int i = 3; i<=24;i++)
					setBorderWithColor(sheetInputs, new CellRangeAddress(i, i, 1, 5), BorderStyle.THIN, Color.BLACK.getRGB());
			}catch(Exception cce) {
			}
		}
	}

	/**
	 * Writes the safety values into column 1 of rows 3 to 17; the try here also wraps the null
	 * check and the cast, so nothing from this sheet reaches generate. A null safetyGeneral throws
	 * on the first row and leaves the whole sheet as the template.
	 */
	private void operationSafetyGeneral(XSSFSheet sheetSafetyGeneral,DeviceConfiguration deviceConfiguration) throws Exception {
		try {
		if(deviceConfiguration != null) {
			M_ControllerConfiguration mControllerConfiguration = (M_ControllerConfiguration)deviceConfiguration;
			M_SafetyGeneral m_SafetyGeneral = mControllerConfiguration.safetyGeneral;
			
			sheetSafetyGeneral.getRow(3).getCell(1).setCellValue(m_SafetyGeneral.brightMinimumMainsVoltage);
			sheetSafetyGeneral.getRow(4).getCell(1).setCellValue(m_SafetyGeneral.dimmingMinimumMainsVoltage);
			sheetSafetyGeneral.getRow(5).getCell(1).setCellValue(m_SafetyGeneral.brightMaximumMainsVoltage);
			sheetSafetyGeneral.getRow(6).getCell(1).setCellValue(m_SafetyGeneral.dimmingMaximumMainsVoltage);
			sheetSafetyGeneral.getRow(7).getCell(1).setCellValue(m_SafetyGeneral.criticalFrequencyLimit);
			sheetSafetyGeneral.getRow(8).getCell(1).setCellValue(m_SafetyGeneral.frequencyLimit);
			
			// autoRestartType codes 0 to 3 become messages; any other code writes an empty string,
			// while autoRestartTime and numberRestarts are written as plain numbers.
			sheetSafetyGeneral.getRow(9).getCell(1).setCellValue(getRestartType ( m_SafetyGeneral.autoRestartType ));
			sheetSafetyGeneral.getRow(10).getCell(1).setCellValue(m_SafetyGeneral.autoRestartTime);
			sheetSafetyGeneral.getRow(11).getCell(1).setCellValue(m_SafetyGeneral.numberRestarts);
			
			sheetSafetyGeneral.getRow(12).getCell(1).setCellValue(m_SafetyGeneral.brightNominalMainsVoltage);
			sheetSafetyGeneral.getRow(13).getCell(1).setCellValue(m_SafetyGeneral.dimmingNominalMainsVoltage);
			
			sheetSafetyGeneral.getRow(14).getCell(1).setCellValue(m_SafetyGeneral.warningProtetiveEarthDeviation);
			sheetSafetyGeneral.getRow(15).getCell(1).setCellValue(m_SafetyGeneral.failureProtetiveEarthDeviation);

			// The dimming input and output use the same two naming schemes as the inputs sheet.
			// Example with lamp profiles present: an input value of 503 is written as the "Digital
			// input" message followed by " 3".
			sheetSafetyGeneral.getRow(16).getCell(1).setCellValue(getNameInput( m_SafetyGeneral.dimmingDigitalInput , isITC3(mControllerConfiguration)));
			sheetSafetyGeneral.getRow(17).getCell(1).setCellValue(getNameOutput(m_SafetyGeneral.dimmingDigitalOutput , isITC3(mControllerConfiguration)));
			
			
			
		}
		}catch(Exception cce) {
		}
	}

	/**
	 * One card per row from row 4, columns 0 to 5. For every card after the first, createRow is
	 * called with row 4 as source and the next row index before its cells are written, so a third
	 * card goes to row 6. An empty list leaves row 4 as in the template, and a null list throws
	 * and is discarded.
	 */
	private void operationIOCards(XSSFSheet sheetIOCards,DeviceConfiguration deviceConfiguration) throws Exception{
		try {
			
		if(deviceConfiguration != null) {
			M_ControllerConfiguration mControllerConfiguration = (M_ControllerConfiguration)deviceConfiguration;
			int initialRow= 4;
			int  currentRow =  0;
		
			for(M_IoCard m_IoCard:  mControllerConfiguration.lioCards) {
				if(currentRow > 0)
					this.createRow(sheetIOCards,initialRow, initialRow + currentRow, 6, false);
				sheetIOCards.getRow(initialRow + currentRow).createCell(0).setCellValue( m_IoCard.number );
				// Type and fault mode go through converters that write an empty string for codes
				// they do not list; number, address and the two start positions are written as
				// plain numbers.
				sheetIOCards.getRow(initialRow + currentRow).createCell(1).setCellValue( getTypeIOCard( m_IoCard.type ));
				sheetIOCards.getRow(initialRow + currentRow).createCell(2).setCellValue( getTypeFaultMode(m_IoCard.faultMode ));
				sheetIOCards.getRow(initialRow + currentRow).createCell(3).setCellValue( m_IoCard.address  );
				sheetIOCards.getRow(initialRow + currentRow).createCell(4).setCellValue( m_IoCard.startInputPosition  );
				sheetIOCards.getRow(initialRow + currentRow).createCell(5).setCellValue( m_IoCard.startOutputPosition );
				
				currentRow++;
			}
		}

		}catch(Exception cce) {
		}
	}

	private void operationTrafficGroup(XSSFSheet sheetTrafficGroup,DeviceConfiguration deviceConfiguration) throws Exception{
		try {
		if(deviceConfiguration != null) {
			M_ControllerConfiguration mControllerConfiguration = (M_ControllerConfiguration)deviceConfiguration;
			// Writes each subcontroller's traffic-group count into column 1, one row per
			// subcontroller from row 3 downward in list order; getRow is used, so those rows must
			// exist in the template.
			if(mControllerConfiguration.lsubcontroller != null && 
					mControllerConfiguration.lsubcontroller.size() > 0) {
				int rowSubController = 3;
				for(int s = 0; s< mControllerConfiguration.lsubcontroller.size();s++) {
					sheetTrafficGroup.getRow(rowSubController).createCell(1).setCellValue(
							mControllerConfiguration.lsubcontroller.get(s).ltrafficGroup.size()
							);
					rowSubController++;
				}
			}
			
			
			 
			// Groups fill columns 1 to 8 of a block; rows firstdata+1 to firstdata+7 hold the main
			// fields and the 23 rows after firstdata+7 the lamp supervision, so the first block
			// spans rows 8 to 38, exactly the range copied for later blocks.
			int trafficGroupNumberCol = 0;
			final int numGroupsDisplayInSameRow = 8;
			int firstdata = 8;
			for(int x = 0; x< mControllerConfiguration.getTrafficGroups().size();x++) {
				
				
				// The column counter advances before the block check, and the reset below to x%8+1
				// is always 1 there, so the ninth group lands in column 1 of a new block and the
				// tenth in column 2. Example: x=8 opens block two at column 1, x=15 fills column
				// 8, x=16 opens block three.
				trafficGroupNumberCol ++;
				M_TrafficGroup m_trafficGroup = mControllerConfiguration.getTrafficGroups().get(x);
				
				 if(x > 0  && x %numGroupsDisplayInSameRow == 0) {
					 // Genera Cabeceras nuevas
					 firstdata = sheetTrafficGroup.getLastRowNum() + 2;
					 trafficGroupNumberCol = x%numGroupsDisplayInSameRow + 1;
					 // Only the formatting of template rows 8 to 38 is copied, without cell values
					 // or merged regions, which is why the row labels are written again just below
					 // for every new block.
					 sheetTrafficGroup.copyRows(8, 38,firstdata,new CellCopyPolicy().createBuilder().mergedRegions(false).cellValue(false).build() );
					 sheetTrafficGroup.getRow(firstdata+1).getCell(0).setCellValue( Shared.getMessage (language, "Number Group")); 
					 sheetTrafficGroup.getRow(firstdata+2).getCell(0).setCellValue( Shared.getMessage (language, "Type" )); 
					 sheetTrafficGroup.getRow(firstdata+3).getCell(0).setCellValue( Shared.getMessage (language, "Red lamp profile" )); 
					 sheetTrafficGroup.getRow(firstdata+4).getCell(0).setCellValue( Shared.getMessage (language, "Yellow lamp profile")); 
					 sheetTrafficGroup.getRow(firstdata+5).getCell(0).setCellValue( Shared.getMessage (language, "Green lamp profile")); 
					 sheetTrafficGroup.getRow(firstdata+6).getCell(0).setCellValue( Shared.getMessage (language, "Flash Color" )); 
					 sheetTrafficGroup.getRow(firstdata+7).getCell(0).setCellValue( Shared.getMessage (language, "Lamp supervision")); 
					        // The first block keeps the supervision labels already in the
					        // template; new blocks get them written here, from rowStart+1 to
					        // rowStart+23.
					        agreggateTitleLampSupervision (sheetTrafficGroup, firstdata + 7 ,trafficGroupNumberCol);
				}
				 
				 // Values use createCell, so the rows must exist but the cells need not; the type
				 // converter writes the "Unknown" message for codes other than 0 and 1.
				 sheetTrafficGroup.getRow(firstdata+1).createCell( trafficGroupNumberCol).setCellValue( m_trafficGroup.number ); 
				 sheetTrafficGroup.getRow(firstdata+2).createCell(trafficGroupNumberCol).setCellValue( getTrafficGroupType( m_trafficGroup.type));
				 sheetTrafficGroup.getRow(firstdata+3).createCell(trafficGroupNumberCol).setCellValue( 
						 				m_trafficGroup.redLampProfile);
				 sheetTrafficGroup.getRow(firstdata+4).createCell(trafficGroupNumberCol).setCellValue( 					
						 				m_trafficGroup.yellowLampProfile);
				 sheetTrafficGroup.getRow(firstdata+5).createCell(trafficGroupNumberCol).setCellValue( 
						 				m_trafficGroup.greenLampProfile);
				 sheetTrafficGroup.getRow(firstdata+6).createCell(trafficGroupNumberCol).setCellValue( getColorFlash (m_trafficGroup.yellowFlashColor));
				 sheetTrafficGroup.getRow(firstdata+7).createCell(trafficGroupNumberCol).setCellValue( getEnabledDisbledCheck( m_trafficGroup.lampSupervision));
				 // Supervision details are written only for groups with lampSupervision set; for
				 // other groups those 23 cells of the column keep their copied or template
				 // content. A supervised group whose lamps is null throws, and the catch ends the
				 // sheet at that group.
				 if(m_trafficGroup.lampSupervision) {
						agreggateLampSupervision(sheetTrafficGroup, firstdata + 7 , trafficGroupNumberCol, m_trafficGroup.lamps);
				 }
				 

			}
		}
		}catch(Exception cce) {
		}
	}

	/**
	 * Uses the same eight-per-block layout as the traffic groups, with a block of rows 2 to 16:
	 * the profile number in row firstdata+1 and thirteen values below it. Values here use getCell,
	 * so every target cell in columns 1 to 8 must already exist; a missing one throws and the rest
	 * of the sheet stays as it is.
	 */
	private void operationLampProfiles(XSSFSheet sheetLampProfiles,DeviceConfiguration deviceConfiguration) throws Exception{
		try {
		if(deviceConfiguration != null) {
			M_ControllerConfiguration mControllerConfiguration = (M_ControllerConfiguration)deviceConfiguration;
			
			int firstdata = 2; final int numGroupsDisplayInSameRow = 8; int lampProfileNumberCol = 0;
			
			for(int x = 0; x< mControllerConfiguration.llampProfiles.size();x++) {
				lampProfileNumberCol ++;
				M_LampProfile m_lampoProfile = mControllerConfiguration.llampProfiles.get(x);
				if( x > 0  && x %numGroupsDisplayInSameRow == 0) {	 // Genera Cabeceras nuevas 
					 // Example: with nine profiles, the ninth (x=8) starts a block two rows below
					 // the last row, copies the formatting of rows 2 to 16 there, rewrites the
					 // fourteen labels and writes its values into column 1.
					 firstdata = sheetLampProfiles.getLastRowNum() + 2;
					 lampProfileNumberCol = x%numGroupsDisplayInSameRow + 1;
					 sheetLampProfiles.copyRows(2, 16,firstdata,new CellCopyPolicy().createBuilder().mergedRegions(false).cellValue(false).build() );
					 		sheetLampProfiles.getRow(firstdata+1).getCell(0).setCellValue( Shared.getMessage (language, "Number" )); 
					 		sheetLampProfiles.getRow(firstdata+2).getCell(0).setCellValue( Shared.getMessage (language, "Bright mode nominal load")); 
					 		sheetLampProfiles.getRow(firstdata+3).getCell(0).setCellValue( Shared.getMessage (language, "Dimming mode nominal load")); 
					 		sheetLampProfiles.getRow(firstdata+4).getCell(0).setCellValue( Shared.getMessage (language, "Bright mode minimum load")); 
					 		sheetLampProfiles.getRow(firstdata+5).getCell(0).setCellValue( Shared.getMessage (language, "Dimming mode minimum load")); 
					 		sheetLampProfiles.getRow(firstdata+6).getCell(0).setCellValue( Shared.getMessage (language, "Maximum load")); 
					 		sheetLampProfiles.getRow(firstdata+7).getCell(0).setCellValue( Shared.getMessage (language, "Lamp monitoring delay – output ON")); 
					 		sheetLampProfiles.getRow(firstdata+8).getCell(0).setCellValue( Shared.getMessage (language, "Lamp monitoring delay – output OFF")); 
					 		sheetLampProfiles.getRow(firstdata+9).getCell(0).setCellValue( Shared.getMessage (language, "Bright mode lamp active voltage")); 
					 		sheetLampProfiles.getRow(firstdata+10).getCell(0).setCellValue( Shared.getMessage (language, "Dimming mode lamp active voltage")); 
					 		sheetLampProfiles.getRow(firstdata+11).getCell(0).setCellValue( Shared.getMessage (language, "Lamp inactive voltage")); 
					 		sheetLampProfiles.getRow(firstdata+12).getCell(0).setCellValue( Shared.getMessage (language, "Bright mode lamp active current")); 
					 		sheetLampProfiles.getRow(firstdata+13).getCell(0).setCellValue( Shared.getMessage (language, "Dimming mode lamp active current"));
					 		sheetLampProfiles.getRow(firstdata+14).getCell(0).setCellValue( Shared.getMessage (language, "Lamp inactive current")); 
				}
				
				sheetLampProfiles.getRow(firstdata+1).getCell(lampProfileNumberCol).setCellValue(m_lampoProfile.number );
				sheetLampProfiles.getRow(firstdata+2).getCell(lampProfileNumberCol).setCellValue(m_lampoProfile.brightNominalLoad );
				sheetLampProfiles.getRow(firstdata+3).getCell(lampProfileNumberCol).setCellValue(m_lampoProfile.dimmingNominalLoad );
				sheetLampProfiles.getRow(firstdata+4).getCell(lampProfileNumberCol).setCellValue(m_lampoProfile.brightMinimumLoad );
				sheetLampProfiles.getRow(firstdata+5).getCell(lampProfileNumberCol).setCellValue(m_lampoProfile.dimmingMinimumLoad );
				sheetLampProfiles.getRow(firstdata+6).getCell(lampProfileNumberCol).setCellValue(m_lampoProfile.maximumLoad );
				sheetLampProfiles.getRow(firstdata+7).getCell(lampProfileNumberCol).setCellValue(m_lampoProfile.lampMonitoringDelayOn );
				sheetLampProfiles.getRow(firstdata+8).getCell(lampProfileNumberCol).setCellValue(m_lampoProfile.lampMonitoringDelayOff );
				sheetLampProfiles.getRow(firstdata+9).getCell(lampProfileNumberCol).setCellValue(m_lampoProfile.brightLampActiveVoltage );
				sheetLampProfiles.getRow(firstdata+10).getCell(lampProfileNumberCol).setCellValue(m_lampoProfile.dimmingLampActiveVoltage );
				sheetLampProfiles.getRow(firstdata+11).getCell(lampProfileNumberCol).setCellValue(m_lampoProfile.lampInactiveVoltage );
				sheetLampProfiles.getRow(firstdata+12).getCell(lampProfileNumberCol).setCellValue(m_lampoProfile.brightLampActiveCurrent );
				sheetLampProfiles.getRow(firstdata+13).getCell(lampProfileNumberCol).setCellValue(m_lampoProfile.dimmingLampActiveCurrent );
				sheetLampProfiles.getRow(firstdata+14).getCell(lampProfileNumberCol).setCellValue(m_lampoProfile.lampInactiveCurrent );

				}
			
			}
		}catch(Exception cce) {
		}
	}
	
	/**
	 * A block covers rows 2 to 31: firstdata+1 to firstdata+5 hold the main fields, firstdata+6
	 * the supervision flag and the 23 rows after it the supervision values, ending at
	 * firstdata+29, which for the first block is row 31, the end of the copied range.
	 */
	private void operationDirectGroup(XSSFSheet sheetDirectGroup,DeviceConfiguration deviceConfiguration) throws Exception{
		try {
		if(deviceConfiguration != null) {
			M_ControllerConfiguration mControllerConfiguration = (M_ControllerConfiguration)deviceConfiguration;
			
			
			int firstdata = 2;
			final int numGroupsDisplayInSameRow = 8;
			int directGroupNumberCol = 0;
			for(int x = 0; x< mControllerConfiguration.getDirectGroups().size();x++) {
				directGroupNumberCol ++;
				M_DirectGroup m_directGroup = mControllerConfiguration.getDirectGroups().get(x);
				 if( x > 0  && x %numGroupsDisplayInSameRow == 0 ) {	 // Genera Cabeceras nuevas 
					 firstdata = sheetDirectGroup.getLastRowNum() + 2;
					 directGroupNumberCol = x%numGroupsDisplayInSameRow + 1;
					 sheetDirectGroup.copyRows(2, 31,firstdata,new CellCopyPolicy().createBuilder().mergedRegions(false).cellValue(false).build() );
					 sheetDirectGroup.getRow(firstdata+1).getCell(0).setCellValue( Shared.getMessage (language, "Number Group" )); 
					 sheetDirectGroup.getRow(firstdata+2).getCell(0).setCellValue( Shared.getMessage (language, "Red lamp profile" )); 
					 sheetDirectGroup.getRow(firstdata+3).getCell(0).setCellValue( Shared.getMessage (language, "Yellow lamp profile" )); 
					 sheetDirectGroup.getRow(firstdata+4).getCell(0).setCellValue( Shared.getMessage (language, "Green lamp profile")); 
					 sheetDirectGroup.getRow(firstdata+5).getCell(0).setCellValue( Shared.getMessage (language, "Flash Color")); 
					 sheetDirectGroup.getRow(firstdata+6).getCell(0).setCellValue( Shared.getMessage (language, "Lamp supervision")); 
					        agreggateTitleLampSupervision (sheetDirectGroup, firstdata + 6 ,directGroupNumberCol);
				}
	
				 // getCell and createCell are mixed here: the number, flash colour and supervision
				 // flag cells must already exist in the block, while the three lamp-profile cells
				 // are created.
				 sheetDirectGroup.getRow(firstdata+1).getCell(directGroupNumberCol).setCellValue( m_directGroup.number ); 
				 sheetDirectGroup.getRow(firstdata+2).createCell( directGroupNumberCol).setCellValue( m_directGroup.redLampProfile ); 
				 sheetDirectGroup.getRow(firstdata+3).createCell( directGroupNumberCol).setCellValue( m_directGroup.yellowLampProfile );
				 sheetDirectGroup.getRow(firstdata+4).createCell( directGroupNumberCol).setCellValue( m_directGroup.greenLampProfile );
				 // getColorFlash knows only codes 5 and 18; any other flash colour writes an empty
				 // string.
				 sheetDirectGroup.getRow(firstdata+5).getCell( directGroupNumberCol).setCellValue( getColorFlash (m_directGroup.yellowFlashColor));
				 
				 sheetDirectGroup.getRow(firstdata+6).getCell( directGroupNumberCol).setCellValue( getEnabledDisbledCheck( m_directGroup.lampSupervision));
				 // As with traffic groups, supervision values appear only for groups with the flag
				 // set, and a null lamps object on such a group throws and ends the sheet.
				 if(m_directGroup.lampSupervision) {
						agreggateLampSupervision(sheetDirectGroup, firstdata + 6 , directGroupNumberCol, m_directGroup.lamps);
				 }
			}
		}
		}catch(Exception cce) {
		}
	}

	/**
	 * Strategical detectors come first, then tactical ones, sharing one row counter that starts at
	 * row 4, so tactical rows follow directly after the last strategical row. Example: two
	 * strategical detectors and one tactical detector fill rows 4, 5 and 6, labelled with "S" plus
	 * the number twice and "T" plus the number once.
	 */
	private void operationPhysicalDetectors(XSSFSheet sheetPhysicalDetectors,DeviceConfiguration deviceConfiguration) throws Exception {
		try {
		if(deviceConfiguration != null) {
			M_ControllerConfiguration mControllerConfiguration = (M_ControllerConfiguration)deviceConfiguration;
			int   firstDatRow = 4; int currentrow = 0;         
			
			for(M_PhysicalDetectorStrategical m_physicalDetectorStrategical: mControllerConfiguration.lstrategicalDetector ) {
				// Each row after the very first is prepared by createRow from row 4 before its
				// cells are written, across both lists.
				if(currentrow > 0)
					this.createRow(sheetPhysicalDetectors,firstDatRow, firstDatRow+currentrow, 8, false);
				sheetPhysicalDetectors.getRow(currentrow+firstDatRow).createCell(0).setCellValue( "S" + m_physicalDetectorStrategical.number );
				sheetPhysicalDetectors.getRow(currentrow+firstDatRow).createCell(1).setCellValue( getFisicalDetectorType(m_physicalDetectorStrategical.type ));
				sheetPhysicalDetectors.getRow(currentrow+firstDatRow).createCell(2).setCellValue( m_physicalDetectorStrategical.input1  );
				sheetPhysicalDetectors.getRow(currentrow+firstDatRow).createCell(3).setCellValue( m_physicalDetectorStrategical.input2  );
				sheetPhysicalDetectors.getRow(currentrow+firstDatRow).createCell(4).setCellValue( m_physicalDetectorStrategical.loop_1_length  );
				sheetPhysicalDetectors.getRow(currentrow+firstDatRow).createCell(5).setCellValue( m_physicalDetectorStrategical.loop_2_length );
				sheetPhysicalDetectors.getRow(currentrow+firstDatRow).createCell(6).setCellValue( m_physicalDetectorStrategical.loops_distance );
				sheetPhysicalDetectors.getRow(currentrow+firstDatRow).createCell(7).setCellValue( m_physicalDetectorStrategical.minutes_on_error );
				sheetPhysicalDetectors.getRow(currentrow+firstDatRow).createCell(8).setCellValue( m_physicalDetectorStrategical.minutes_off_error );
				currentrow ++;
			}
			// Tactical detectors write only columns 0, 2, 7 and 8; columns 1 and 3 to 6 of their
			// rows are not written.
			for(M_PhysicalDetectorTactical m_PhysicalDetectorTactical : mControllerConfiguration.ltacticalDetector ) {
				if(currentrow > 0)
					this.createRow(sheetPhysicalDetectors,firstDatRow, firstDatRow+currentrow, 8, false);
				sheetPhysicalDetectors.getRow(currentrow+firstDatRow).createCell(0).setCellValue( "T" + m_PhysicalDetectorTactical.number );
				sheetPhysicalDetectors.getRow(currentrow+firstDatRow).createCell(2).setCellValue( m_PhysicalDetectorTactical.input );
				sheetPhysicalDetectors.getRow(currentrow+firstDatRow).createCell(7).setCellValue( m_PhysicalDetectorTactical.minutes_on_error );
				sheetPhysicalDetectors.getRow(currentrow+firstDatRow).createCell(8).setCellValue( m_PhysicalDetectorTactical.minutes_off_error );
				currentrow ++;
			}
		}
		}catch(Exception cce) {
		}
	}

	/**
	 * Writes one logical detector per row from row 4 over columns 0 to 12; complement becomes a
	 * Yes or No message. The type converter falls back to "Normal" for unknown codes, so an
	 * unknown type looks the same as code 0.
	 */
	private void operationLogicalDetectors(XSSFSheet sheetLogicalDetectors,DeviceConfiguration deviceConfiguration) throws Exception {
		try {
		if(deviceConfiguration != null) {
			M_ControllerConfiguration mControllerConfiguration = (M_ControllerConfiguration)deviceConfiguration;
			int   firstDatRow = 4; int currentrow = 0;
			
			for (M_LogicalDetector m_logicalDetector: mControllerConfiguration.llogicalDetector ) {
				if(currentrow > 0)
					this.createRow(sheetLogicalDetectors,firstDatRow, firstDatRow + currentrow, 13, false);
				sheetLogicalDetectors.getRow(currentrow+firstDatRow).createCell(0).setCellValue( m_logicalDetector.number );
				sheetLogicalDetectors.getRow(currentrow+firstDatRow).createCell(1).setCellValue( getLogicalDetectorType( m_logicalDetector.type));
				sheetLogicalDetectors.getRow(currentrow+firstDatRow).createCell(2).setCellValue( m_logicalDetector.physicalDetector  );
				sheetLogicalDetectors.getRow(currentrow+firstDatRow).createCell(3).setCellValue( getYesNoCheck( m_logicalDetector.complement));
				sheetLogicalDetectors.getRow(currentrow+firstDatRow).createCell(4).setCellValue( m_logicalDetector.timing);
				sheetLogicalDetectors.getRow(currentrow+firstDatRow).createCell(5).setCellValue( m_logicalDetector.delay);
				sheetLogicalDetectors.getRow(currentrow+firstDatRow).createCell(6).setCellValue( m_logicalDetector.queueOccupancy);
				sheetLogicalDetectors.getRow(currentrow+firstDatRow).createCell(7).setCellValue( m_logicalDetector.queuePercentage);
				sheetLogicalDetectors.getRow(currentrow+firstDatRow).createCell(8).setCellValue( m_logicalDetector.speedLoopDistance);
				sheetLogicalDetectors.getRow(currentrow+firstDatRow).createCell(9).setCellValue( m_logicalDetector.speedLoopLenght);
				sheetLogicalDetectors.getRow(currentrow+firstDatRow).createCell(10).setCellValue( m_logicalDetector.speedThresold);
				sheetLogicalDetectors.getRow(currentrow+firstDatRow).createCell(11).setCellValue( m_logicalDetector.phaseSubcontroller);
				sheetLogicalDetectors.getRow(currentrow+firstDatRow).createCell(12).setCellValue( m_logicalDetector.phaseNumber);

				
				currentrow ++;
			}
		}
		}catch(Exception cce) {
		}
	}
	
	private void operationDemands(XSSFSheet sheetDemands,DeviceConfiguration deviceConfiguration) throws Exception {
		try {
		if(deviceConfiguration != null) { 
			//Creación de Estilos para las casillas de Demandas 
			//styleAzul
			XSSFCellStyle styleblue = workbook.createCellStyle();
			styleblue.setBorderColor(XSSFCellBorder.BorderSide.TOP, new XSSFColor(Color.BLACK));
			styleblue.setBorderColor(XSSFCellBorder.BorderSide.BOTTOM, new XSSFColor(Color.BLACK));
			styleblue.setBorderColor(XSSFCellBorder.BorderSide.LEFT, new XSSFColor(Color.BLACK));
			styleblue.setBorderColor(XSSFCellBorder.BorderSide.RIGHT, new XSSFColor(Color.BLACK));
			styleblue.setBorderTop(BorderStyle.THIN);
			styleblue.setBorderBottom(BorderStyle.THIN);
			styleblue.setBorderLeft(BorderStyle.THIN);
			styleblue.setBorderRight(BorderStyle.THIN);
					
			XSSFColor blue = new XSSFColor(Color.CYAN);
			styleblue.setFillForegroundColor( blue );
			styleblue.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			 
			XSSFCellStyle stylewhite = workbook.createCellStyle();
			stylewhite.setBorderColor(XSSFCellBorder.BorderSide.TOP, new XSSFColor(Color.BLACK));
			stylewhite.setBorderColor(XSSFCellBorder.BorderSide.BOTTOM, new XSSFColor(Color.BLACK));
			stylewhite.setBorderColor(XSSFCellBorder.BorderSide.LEFT, new XSSFColor(Color.BLACK));
			stylewhite.setBorderColor(XSSFCellBorder.BorderSide.RIGHT, new XSSFColor(Color.BLACK));
			stylewhite.setBorderTop(BorderStyle.THIN);
			stylewhite.setBorderBottom(BorderStyle.THIN);
			stylewhite.setBorderLeft(BorderStyle.THIN);
			stylewhite.setBorderRight(BorderStyle.THIN);
			 
			XSSFColor white = new XSSFColor(Color.WHITE);
			stylewhite.setFillForegroundColor( white );
			stylewhite.setFillPattern(FillPatternType.SOLID_FOREGROUND);


			M_ControllerConfiguration mControllerConfiguration = (M_ControllerConfiguration)deviceConfiguration;
			// The first demand is written into the template block that starts at row 2;
			// referenceRow 6 is the template row from which mask rows are built.
			int currentDemmand = 0; int firstdata = 2;
			int referenceRow = 6;
			for(M_Demand m_Demand : mControllerConfiguration.ldemand) {
				
				 // The counter is incremented inside the condition, so the first demand reaches 1
				 // and uses the template block, while every later one starts two rows below the
				 // last used row on a fresh copy of the formatting of rows 2 to 7. Example: if the
				 // first demand has two masks its rows end at 11, and the second demand then
				 // starts at row 13.
				 if( (currentDemmand = currentDemmand + 1 ) > 1 ) {	 // A partir de la segunda demanda copia el formato original
					 firstdata = sheetDemands.getLastRowNum() + 2 ; 
					 sheetDemands.copyRows(2, 7, firstdata,new CellCopyPolicy().createBuilder().mergedRegions(false).cellValue(false).build() );
				}
				demandsBuild ( sheetDemands, m_Demand,  firstdata,  referenceRow,  styleblue,  stylewhite);
			}
		}
		}catch(Exception cce) {
		}
	}
	
	private void demandsBuild(
			XSSFSheet sheetDemands,
			M_Demand m_Demand,
			int firstdata,
			int referenceRow,
			XSSFCellStyle styleSelectblue,
			XSSFCellStyle styleNoSelectwhite)
					throws Exception{
		
		// The title key is built by appending the demand number to "Demand ", so each number is
		// looked up as its own message key.
		sheetDemands.getRow(firstdata).getCell(0).setCellValue(
				Shared.getMessage (language, "Demand "  + m_Demand.number ));
		sheetDemands.getRow(firstdata+1).getCell(0).setCellValue(
				Shared.getMessage (language, "Number of masks" )); 
		sheetDemands.getRow(firstdata+3).getCell(0).setCellValue(
				Shared.getMessage (language, "Memorised detectors" )); 
		sheetDemands.getRow(firstdata+4).getCell(0).setCellValue(
				Shared.getMessage (language, "Memorised detectors by level" )); 
		sheetDemands.getRow(firstdata+5).getCell(0).setCellValue(
				Shared.getMessage (language, "Masks" ));
		/*
		 * Toma el numero de complementos o mascaras
		 * */
		int numberOfMasks =0;
		// Each mask takes two rows: a complement row from C and a treatment row from M. Both lists
		// are read by the same index, up to the larger of their two sizes; past the end of the
		// shorter list the mask is 0.
		numberOfMasks = Math.max(m_Demand.C.size(),  m_Demand.M.size());
		
		// The count written is the larger of the two list sizes, which is also how many row pairs
		// are built below.
		sheetDemands.getRow(firstdata+1).getCell(1).setCellValue(numberOfMasks);
		
		
		/*
		 * Modifica las columnas para marcar colores a los binarios
		 */
		String memorizeActionMaskBinario = 
				 ( new StringBuilder(Integer.toBinaryString(m_Demand.memoryActionMask)).reverse().toString());
		memorizeActionMaskBinario = padRightZeros(memorizeActionMaskBinario, 21);
		String memorizeTypeMaskBinario = 
				 ( new StringBuilder(Integer.toBinaryString(m_Demand.memoryTypeMask)).reverse().toString());
		memorizeTypeMaskBinario = padRightZeros(memorizeTypeMaskBinario, 21);

		// After padding both strings are at least 21 long, so the length checks always pass and
		// every column in both rows receives one of the two styles.
		for(int numcol =0;numcol < 21;numcol++) {
			if(memorizeActionMaskBinario.length() > numcol) {
				XSSFCell memorizeActionMaskCell = sheetDemands.getRow(firstdata+3).getCell(numcol + 1);
				if(memorizeActionMaskBinario.charAt(numcol) == '1') {
					memorizeActionMaskCell.setCellStyle(styleSelectblue);
				}else {
					memorizeActionMaskCell.setCellStyle(styleNoSelectwhite);
				}
			}
			if(memorizeTypeMaskBinario.length() > numcol) {
				XSSFCell memorizeTypeMask = sheetDemands.getRow(firstdata+4).getCell(numcol + 1);
				if(memorizeTypeMaskBinario.charAt(numcol) == '1') {
					memorizeTypeMask.setCellStyle(styleSelectblue);
				}else {
					memorizeTypeMask.setCellStyle(styleNoSelectwhite);
				}
			}
		}
		/*
		 * Crea el numero de mascaras dobles necesarias con las tablas 
		 * */
		for(int i= 0; i < numberOfMasks * 2;i++) 
					createRow( sheetDemands, referenceRow, firstdata + 6 + i,22, false);

		
		
		// The rows created just above from template row 6, two per mask starting at firstdata+6,
		// are labelled in pairs: even offsets get "n. " plus the Complement message and odd
		// offsets "n. " plus the Treatment message, with n = x/2+1. Example: two masks give 1.
		// Complement, 1. Treatment, 2. Complement, 2. Treatment.
		for(int x = 0; x < numberOfMasks * 2; x++) {   
			if (x % 2 == 0) { 
				sheetDemands.getRow( firstdata + 6+  x  ).getCell(0).setCellValue( (x/2 +1)  + ". "
						+ Shared.getMessage (language, "Complement" ));
			}else if(x % 2 != 0 ) {
				sheetDemands.getRow( firstdata + 6+  x  ).getCell(0).setCellValue( (x/2 +1)  + ". "
						+ Shared.getMessage (language, "Treatment" ));
			}
		}
		
		// Mask x is painted in rows firstdata+6+2x from C and firstdata+7+2x from M, with the same
		// reversed, padded 21-bit layout as the memory rows. Example: C=[3] and M=[1,4] give two
		// masks; in the second pair the C row is all white because the index is past the end of C,
		// and the M row is cyan only in column 3, since 4 reversed is "001".
		for(int x = 0; x < numberOfMasks; x++) {
			String maskComplementBinario = 
					 ( new StringBuilder(Integer.toBinaryString(x < m_Demand.C.size() ? m_Demand.C.get(x) : 0)).reverse().toString());
			maskComplementBinario = padRightZeros(maskComplementBinario, 21);
			String maskTreatmentBinario = 
					 ( new StringBuilder(Integer.toBinaryString(x < m_Demand.M.size() ? m_Demand.M.get(x) : 0)).reverse().toString());
			maskTreatmentBinario = padRightZeros(maskTreatmentBinario, 21);

			for(int numcol =0;numcol < 21;numcol++){ 
				
				if(maskComplementBinario.length() > numcol) {
					XSSFCell maskComplementCell = sheetDemands.getRow(firstdata + 6 + x * 2).getCell(numcol + 1);
					if(maskComplementBinario.charAt(numcol) == '1') {
						maskComplementCell.setCellStyle(styleSelectblue);
					}else {
						maskComplementCell.setCellStyle(styleNoSelectwhite);
					}
				}

				if(maskTreatmentBinario.length() > numcol) {
					XSSFCell maskTreatmentCell = sheetDemands.getRow(firstdata + 6 + (x * 2+ 1)).getCell(numcol + 1);
					if(maskTreatmentBinario.charAt(numcol) == '1') {
						maskTreatmentCell.setCellStyle(styleSelectblue);
					}else {
						maskTreatmentCell.setCellStyle(styleNoSelectwhite);
					}
				}
			}
		}
	
	}
	
	/**
	 * Takes the BufferedImage that Images.getSpecialDays returns for the configuration at 1920 by
	 * 1080 pixels, encodes it as PNG and places it on the sheet with a thin black outline. The
	 * anchor runs from column 0, row 2, offset two pixels to the right, to column 9, row 32, so
	 * the picture is scaled to that cell area rather than shown at its pixel size.
	 */
	private void operationSpecialDays(XSSFSheet sheetSpecialDays,DeviceConfiguration deviceConfiguration) throws Exception{
		try {
			
		if(deviceConfiguration != null) {
			M_ControllerConfiguration mControllerConfiguration = (M_ControllerConfiguration)deviceConfiguration;
			BufferedImage imageSpecialDays = Images.getSpecialDays (configuration,
					  								 1920,
					  								 1080);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    ImageIO.write(imageSpecialDays, "png", bos );
		    byte[] data = bos.toByteArray();
		    XSSFDrawing drawing = sheetSpecialDays.createDrawingPatriarch();
		    // When encoding produces no bytes the picture is skipped, though the drawing layer has
		    // already been created on the sheet.
		    if(data.length > 0) {
		    	 XSSFClientAnchor anchor = new XSSFClientAnchor(Units.pixelToEMU(2), 0, 0, 0, 0, 2, 9, 32);
		          
		         // Move and resize the image together with the cells
		         anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_AND_RESIZE);

		         // addPicture stores the PNG bytes in the workbook and returns the index that
		         // createPicture links to the anchor.
		         XSSFPicture picture = drawing.createPicture(anchor, workbook.addPicture(data, XSSFWorkbook.PICTURE_TYPE_PNG ));

		         borderPicture(picture);
		    }

		}
		}catch(Exception cce) {
		}
	}
	
	/**
	 * Paints one alarm setting per row from row 4, showing its five lowest bits as cyan cells in
	 * columns 1 to 5. A null configuration or null alarmsManagement leaves the sheet as the
	 * template.
	 */
	private void operationAlarms(XSSFSheet sheetAlarms,DeviceConfiguration deviceConfiguration) throws Exception{
		try {
		if(deviceConfiguration != null) {
			XSSFCellStyle styleblue = workbook.createCellStyle();
			styleblue.setBorderColor(XSSFCellBorder.BorderSide.TOP, new XSSFColor(Color.BLACK));
			styleblue.setBorderColor(XSSFCellBorder.BorderSide.BOTTOM, new XSSFColor(Color.BLACK));
			styleblue.setBorderColor(XSSFCellBorder.BorderSide.LEFT, new XSSFColor(Color.BLACK));
			styleblue.setBorderColor(XSSFCellBorder.BorderSide.RIGHT, new XSSFColor(Color.BLACK));
			styleblue.setBorderTop(BorderStyle.THIN);
			styleblue.setBorderBottom(BorderStyle.THIN);
			styleblue.setBorderLeft(BorderStyle.THIN);
			styleblue.setBorderRight(BorderStyle.THIN);
					
			XSSFColor blue = new XSSFColor(Color.CYAN);
			styleblue.setFillForegroundColor( blue );
			styleblue.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			
			M_ControllerConfiguration mControllerConfiguration = (M_ControllerConfiguration)deviceConfiguration;
			int   firstDatRow = 4; int currentrow = 0;
					
			M_AlarmsManagement m_Alarms_Management = mControllerConfiguration.alarmsManagement;
			if(m_Alarms_Management != null) {
				// Nine fixed values come first in this order, then each programmed entry, every
				// one stored as reversed binary text; damagedGreenGroup lands on row 4, recording
				// on row 12 and programmed[0] on row 13. A null programmed array throws before any
				// cell is painted.
				ArrayList<String> tablaInfoBinarios = new ArrayList<String>();
				tablaInfoBinarios.add(
						 ( new StringBuilder(
								 Integer.toBinaryString(
										 m_Alarms_Management.damagedGreenGroup
										 )).reverse().toString()));
				
				tablaInfoBinarios.add(
						( new StringBuilder(
								Integer.toBinaryString(
										m_Alarms_Management.damagedYellowGroup
										)).reverse().toString())
						);
				tablaInfoBinarios.add(
						( new StringBuilder(
								Integer.toBinaryString(
										m_Alarms_Management.damagedRedGroup
										)).reverse().toString())
						);
				
				tablaInfoBinarios.add(
						( new StringBuilder(
								Integer.toBinaryString(
										m_Alarms_Management.blownGreenLamp
										)
								).reverse().toString())
						);
				
				tablaInfoBinarios.add(
						( new StringBuilder(
								Integer.toBinaryString(
										m_Alarms_Management.blownYellowLamp
										)).reverse().toString())
						);
				
				tablaInfoBinarios.add(
						(new StringBuilder(
								Integer.toBinaryString(
										m_Alarms_Management.blownRedLamp
										)).reverse().toString())
						);
				
				tablaInfoBinarios.add(
						(new StringBuilder(
								Integer.toBinaryString(
										m_Alarms_Management.temperature
										)).reverse().toString())
						);
				
				tablaInfoBinarios.add(
						(new StringBuilder(
								Integer.toBinaryString(
										m_Alarms_Management.voltage
										)).reverse().toString())
						);
				tablaInfoBinarios.add(
						(new StringBuilder(
								Integer.toBinaryString(
										m_Alarms_Management.recording
										)).reverse().toString())
						);
				
				for(int i = 0; i < m_Alarms_Management.programmed.length; i++) {
					tablaInfoBinarios.add(
							(new StringBuilder(
									Integer.toBinaryString(
											m_Alarms_Management.programmed[i]
											)).reverse().toString())
							);
				} 
			
				// Only set bits are restyled; clear bits keep the template style, unlike the
				// demand sheet, where clear bits are painted white. Example: damagedRedGroup 6 is
				// "110", reversed "011", so row 6 turns cyan in columns 2 and 3. Text shorter than
				// five digits is covered by the length check, and bits above the fifth are not
				// shown.
				for(int t = 0; t< tablaInfoBinarios.size(); t++) {
					String infoBinario = tablaInfoBinarios.get(t);
					
					for(int numcol =0;numcol < 5;numcol++) {
						if(infoBinario.length() > numcol) {
							if(infoBinario.charAt(numcol) == '1') {
								XSSFCell infoBinarioCell = sheetAlarms.getRow(
										currentrow+firstDatRow).getCell(numcol + 1);
								infoBinarioCell.setCellStyle(styleblue);
							}
						}
					}
				
					currentrow++;
				}
			
			}

		}
		}catch(Exception cce) {
		}
	}
	/**
	 * Writes the 23 supervision labels into column 0, rows rowStart+1 to rowStart+23, in the same
	 * order in which agreggateLampSupervision writes the values, so the two methods must change
	 * together.
	 */
	private  void agreggateTitleLampSupervision(XSSFSheet sheet, int rowStart, int columnNumberGroup) {
		sheet.getRow(rowStart+1).getCell(0).setCellValue( Shared.getMessage (language, "Minimum load"));
		sheet.getRow(rowStart+2).getCell(0).setCellValue( Shared.getMessage (language, "Maximum load red"));
		sheet.getRow(rowStart+3).getCell(0).setCellValue( Shared.getMessage (language, "Maximum load yellow"));
		sheet.getRow(rowStart+4).getCell(0).setCellValue( Shared.getMessage (language, "Maximum load green"));
		sheet.getRow(rowStart+5).getCell(0).setCellValue( Shared.getMessage (language, "Check red lamps"));
		sheet.getRow(rowStart+6).getCell(0).setCellValue( Shared.getMessage (language, "Check yellow lamps"));
		sheet.getRow(rowStart+7).getCell(0).setCellValue( Shared.getMessage (language, "Check green lamps"));
		sheet.getRow(rowStart+8).getCell(0).setCellValue( Shared.getMessage (language, "Total red lamps"));
		sheet.getRow(rowStart+9).getCell(0).setCellValue( Shared.getMessage (language, "Total yellow lamps"));
		sheet.getRow(rowStart+10).getCell(0).setCellValue( Shared.getMessage (language, "Total green lamps"));
		sheet.getRow(rowStart+11).getCell(0).setCellValue( Shared.getMessage (language, "Lamps for warning red"));
		sheet.getRow(rowStart+12).getCell(0).setCellValue( Shared.getMessage (language, "Lamps for warning yellow"));
		sheet.getRow(rowStart+13).getCell(0).setCellValue( Shared.getMessage (language, "Lamps for warning green"));
		sheet.getRow(rowStart+14).getCell(0).setCellValue( Shared.getMessage (language, "Lamps for error red"));
		sheet.getRow(rowStart+15).getCell(0).setCellValue( Shared.getMessage (language, "Lamps for error yellow"));
		sheet.getRow(rowStart+16).getCell(0).setCellValue( Shared.getMessage (language, "Lamps for error green"));
		sheet.getRow(rowStart+17).getCell(0).setCellValue( Shared.getMessage (language, "Check out of range red"));
		sheet.getRow(rowStart+18).getCell(0).setCellValue( Shared.getMessage (language, "Check out of range yellow"));
		sheet.getRow(rowStart+19).getCell(0).setCellValue( Shared.getMessage (language, "Check out of range green"));
		sheet.getRow(rowStart+20).getCell(0).setCellValue( Shared.getMessage (language, "Group to Y^ (when warning)"));
		sheet.getRow(rowStart+21).getCell(0).setCellValue( Shared.getMessage (language, "Group to Y^ (when alarm)"));
		sheet.getRow(rowStart+22).getCell(0).setCellValue( Shared.getMessage (language, "Group to Y^ (when out of range)"));
		sheet.getRow(rowStart+23).getCell(0).setCellValue( Shared.getMessage (language, "Group to Y^ (when warning red groups)"));

	} 
	/**
	 * Writes one group's lamp values into its column over the same 23 rows as the labels: loads
	 * and lamp counts as numbers, check and flash flags as Yes or No messages. createCell is used,
	 * so the rows must exist, and a null mLamps throws on the first write.
	 */
	private  void agreggateLampSupervision(XSSFSheet sheet, int rowStart, int columnNumberGroup, M_Lamps mLamps) {
		sheet.getRow(rowStart+1).createCell(columnNumberGroup).setCellValue( mLamps.minimumLoad);
		sheet.getRow(rowStart+2).createCell(columnNumberGroup).setCellValue( mLamps.maximumLoadRed);
		sheet.getRow(rowStart+3).createCell(columnNumberGroup).setCellValue( mLamps.maximumLoadYellow);
		sheet.getRow(rowStart+4).createCell(columnNumberGroup).setCellValue( mLamps.maximumLoadGreen);
		sheet.getRow(rowStart+5).createCell(columnNumberGroup).setCellValue( getYesNoCheck(mLamps.checkRed));
		sheet.getRow(rowStart+6).createCell(columnNumberGroup).setCellValue( getYesNoCheck(mLamps.checkYellow));
		sheet.getRow(rowStart+7).createCell(columnNumberGroup).setCellValue( getYesNoCheck(mLamps.checkGreen));
		sheet.getRow(rowStart+8).createCell(columnNumberGroup).setCellValue( mLamps.totalLampsRed);
		sheet.getRow(rowStart+9).createCell(columnNumberGroup).setCellValue( mLamps.totalLampsYellow);
		sheet.getRow(rowStart+10).createCell(columnNumberGroup).setCellValue( mLamps.totalLampsGreen);
		sheet.getRow(rowStart+11).createCell(columnNumberGroup).setCellValue( mLamps.totalLampsLevel1Red);
		sheet.getRow(rowStart+12).createCell(columnNumberGroup).setCellValue( mLamps.totalLampsLevel1Yellow);
		sheet.getRow(rowStart+13).createCell(columnNumberGroup).setCellValue( mLamps.totalLampsLevel1Green);
		sheet.getRow(rowStart+14).createCell(columnNumberGroup).setCellValue( mLamps.totalLampsLevel2Red);
		sheet.getRow(rowStart+15).createCell(columnNumberGroup).setCellValue( mLamps.totalLampsLevel2Yellow);
		sheet.getRow(rowStart+16).createCell(columnNumberGroup).setCellValue( mLamps.totalLampsLevel2Green);
		sheet.getRow(rowStart+17).createCell(columnNumberGroup).setCellValue( getYesNoCheck( mLamps.checkLevel3Red));
		sheet.getRow(rowStart+18).createCell(columnNumberGroup).setCellValue( getYesNoCheck(mLamps.checkLevel3Yellow));
		sheet.getRow(rowStart+19).createCell(columnNumberGroup).setCellValue( getYesNoCheck(mLamps.checkLevel3Green));
		sheet.getRow(rowStart+20).createCell(columnNumberGroup).setCellValue( getYesNoCheck( mLamps.flashLevel1));
		sheet.getRow(rowStart+21).createCell(columnNumberGroup).setCellValue( getYesNoCheck( mLamps.flashLevel2));
		sheet.getRow(rowStart+22).createCell(columnNumberGroup).setCellValue( getYesNoCheck( mLamps.flashLevel3));
		sheet.getRow(rowStart+23).createCell(columnNumberGroup).setCellValue( mLamps.redGroupsWhenWarning);
	}
	
	/**
	 * Draws an N by N traffic-group compatibility grid in rows 4 to N+3 and columns 1 to N: grey
	 * on the diagonal, red where two groups are incompatible, white elsewhere. Labels 1 to N go
	 * along row 3 and down column 0. With no traffic groups only the index style is read and
	 * nothing is drawn.
	 */
	private void operationConflicts(XSSFSheet sheetConflicts,DeviceConfiguration deviceConfiguration) throws Exception{
		try {
			
		if(deviceConfiguration != null) {
			// The three fill styles are created once per call and reused for every grid cell.
			XSSFCellStyle stylewhite = workbook.createCellStyle();
			stylewhite.setBorderColor(XSSFCellBorder.BorderSide.TOP, new XSSFColor(Color.BLACK));
			stylewhite.setBorderColor(XSSFCellBorder.BorderSide.BOTTOM, new XSSFColor(Color.BLACK));
			stylewhite.setBorderColor(XSSFCellBorder.BorderSide.LEFT, new XSSFColor(Color.BLACK));
			stylewhite.setBorderColor(XSSFCellBorder.BorderSide.RIGHT, new XSSFColor(Color.BLACK));
			stylewhite.setBorderTop(BorderStyle.THIN);
			stylewhite.setBorderBottom(BorderStyle.THIN);
			stylewhite.setBorderLeft(BorderStyle.THIN);
			stylewhite.setBorderRight(BorderStyle.THIN);
			XSSFColor white = new XSSFColor(Color.WHITE);
			stylewhite.setFillForegroundColor( white );
			stylewhite.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			//styleRed
			XSSFCellStyle stylered = workbook.createCellStyle();
			stylered.setBorderColor(XSSFCellBorder.BorderSide.TOP, new XSSFColor(Color.BLACK));
			stylered.setBorderColor(XSSFCellBorder.BorderSide.BOTTOM, new XSSFColor(Color.BLACK));
			stylered.setBorderColor(XSSFCellBorder.BorderSide.LEFT, new XSSFColor(Color.BLACK));
			stylered.setBorderColor(XSSFCellBorder.BorderSide.RIGHT, new XSSFColor(Color.BLACK));
			
			stylered.setBorderTop(BorderStyle.THIN);
			stylered.setBorderBottom(BorderStyle.THIN);
			stylered.setBorderLeft(BorderStyle.THIN);
			stylered.setBorderRight(BorderStyle.THIN);

			
			XSSFColor red = new XSSFColor(Color.RED);
			stylered.setFillForegroundColor( red );
			stylered.setFillPattern(FillPatternType.SOLID_FOREGROUND);

			//styleGrey
			XSSFCellStyle stylegrey = workbook.createCellStyle();
			stylegrey.setBorderColor(XSSFCellBorder.BorderSide.TOP, new XSSFColor(Color.BLACK));
			stylegrey.setBorderColor(XSSFCellBorder.BorderSide.BOTTOM, new XSSFColor(Color.BLACK));
			stylegrey.setBorderColor(XSSFCellBorder.BorderSide.LEFT, new XSSFColor(Color.BLACK));
			stylegrey.setBorderColor(XSSFCellBorder.BorderSide.RIGHT, new XSSFColor(Color.BLACK));
			stylegrey.setBorderTop(BorderStyle.THIN);
			stylegrey.setBorderBottom(BorderStyle.THIN);
			stylegrey.setBorderLeft(BorderStyle.THIN);
			stylegrey.setBorderRight(BorderStyle.THIN);

			XSSFColor grey = new XSSFColor(Color.GRAY);
			stylegrey.setFillForegroundColor( grey );
			stylegrey.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			
			M_ControllerConfiguration mControllerConfiguration = (M_ControllerConfiguration)deviceConfiguration;
			final int numTotalTrafficGroups =  mControllerConfiguration.getTrafficGroups().size();
			final int firstDatRow = 4; final int firstDatCol = 1; int currentrow = 0;
			// The index cells copy the style of the template cell at row 3, column 0, so that cell
			// must exist before anything else here runs.
			CellStyle miCellStyleIndices = sheetConflicts.getRow(3).getCell(0).getCellStyle();
			int[][] board = new int[numTotalTrafficGroups][numTotalTrafficGroups] ; 
			Map<Integer,List<Integer>> incompatibilidadesLista = new HashMap<>();

	
			
			// Title rows 0 and 2 are merged across columns 0 to N only when there is more than one
			// group.
			if( numTotalTrafficGroups > 1 ) {
				sheetConflicts.addMergedRegion(
						new CellRangeAddress(0,  0, 0, numTotalTrafficGroups));
				sheetConflicts.addMergedRegion(
						new CellRangeAddress(2,  2, 0, numTotalTrafficGroups));
			}
			//Agrega Indices a tabla de incompatibilidades 
			for(int x=1; x<= numTotalTrafficGroups;x++) {
				// Column labels 1 to N are written into row 3 as text, not as numbers.
				XSSFCell miCell = sheetConflicts.getRow(3).createCell(x);
				miCell.setCellStyle( miCellStyleIndices);
				miCell.setCellValue( x + "");
			}
			for(int y=1; y<= numTotalTrafficGroups;y++) {
				// createRow replaces rows 4 to N+3 with new empty rows, so the grid loop below can
				// call getRow on them; this loop has to run before the grid is drawn.
				XSSFCell miCell = sheetConflicts.createRow(y + 3).createCell(0);
				miCell.setCellStyle( miCellStyleIndices);
				miCell.setCellValue( y + "");
			}
			//genera tabla de incompatibilidades
			for(M_TrafficGroup m_trafficGroup: mControllerConfiguration.getTrafficGroups()) {
				// The map is keyed by group number; when two groups share a number, the later
				// group's list replaces the earlier one.
				incompatibilidadesLista.put(
						m_trafficGroup.number, m_trafficGroup.lincompatibility );
			}

			// Cells start at 0 as Java int arrays do; the diagonal becomes 1 and an incompatible
			// pair becomes 2. Example: if group 2 lists 3, board[1][2] and board[2][1] both become
			// 2.
			for( int y=0; y<board.length; y++) {
				for( int x=0; x<board[y].length; x++) {
					if(x == y)
						board[x][y] = 1;
					else if (incompatibilidadesLista.size() > 0 ){
						// Grid positions are compared as 1-based group numbers, so the grid
						// assumes groups numbered 1 to N; a group with any other number cannot
						// match a position.
						if(marcarIncompatibilidades(x,y,incompatibilidadesLista))
								board[x][y]= 2;
					}else
						board[x][y] = 0;
				}
			}
			
			for( int y = 0; y< board.length ;y++) {
				for( int x = 0; x< board[y].length ; x++) {
					XSSFCell miCell = sheetConflicts.getRow(
							firstDatRow + y).createCell(x + firstDatCol);

					// board[x][y] is read for row y and column x; since the marking is symmetric
					// it equals board[y][x]. In the example, group 2 listing 3 turns row 5 column
					// 3 and row 6 column 2 red.
					switch( board[x][y] ) {
					case 0: miCell.setCellStyle(stylewhite); break; //Vacio
					case 1: miCell.setCellStyle(stylegrey); break; //Igual-Gris
					case 2: miCell.setCellStyle(stylered); break; //Incopatibilidad - Rojo
					default:  break; //Vacio
					}

				}
			}
		}
		}catch(Exception cce) {
		
		}
	}
	
	
	/**
	 * True when group x+1's list contains y+1 or group y+1's list contains x+1, so an
	 * incompatibility listed by only one of the two groups still marks both cells. It scans every
	 * key for each cell, and a null list under any key throws, which the caller's catch ends.
	 */
	private boolean marcarIncompatibilidades(int x, int y,
			Map<Integer,List<Integer>> incompatibilidadesLista ) {
		for (Integer numGroup: incompatibilidadesLista.keySet()) {
			if(
				(incompatibilidadesLista.get(numGroup).contains(y + 1) && numGroup == x + 1) || 
				(incompatibilidadesLista.get(numGroup).contains(x +1) && numGroup == y + 1) 
			) 
				return true;
		}
		return false;
	}
	
	//converts
	private String getFrequencyByCode(int frequencyCode) {
		// Codes 0 and 1 map to fixed "50 Hz" and "60 Hz" text that is not looked up by language;
		// any other code gives an empty string.
		String strFreq = "";
		switch (frequencyCode) {
		case 0: strFreq = "50 Hz"; break;
		case 1: strFreq = "60 Hz"; break;
		default:  break;
		}
		return strFreq;
	}
	private String getVoltageByCode(int voltageCode) {
		// Codes 0 and 1 map to fixed "230 V" and "42 V" text; any other code gives an empty
		// string.
		String strVolt = "";
		switch (voltageCode) {
		case 0: strVolt = "230 V"; break;
		case 1: strVolt = "42 V"; break;
		default:  break;
		}
		return strVolt;
	}
	private String getDetecDataTypeByCode(int dataTypeCode) {
		// Code 0 gives the "With hour in response" message and 1 the "Without hour in response"
		// message; any other code gives an empty string. Used for both detector data type fields.
		String strDataTypeCode = "";
		switch (dataTypeCode) {
		case 0: strDataTypeCode = 
				sytetec.applications.teddy.Shared.getMessage (language, "With hour in response"); break;
		case 1: strDataTypeCode = 
						sytetec.applications.teddy.Shared.getMessage (language, "Without hour in response"); break;
		default:  break;
		}
		return strDataTypeCode;
		
	}
	private String getReferenceTime(int referenceTimeCode) {
		// Codes 0 to 3 map to four time-reference messages; any other code gives an empty string.
		String strReferenceTime= "";
		switch (referenceTimeCode) {
		case 0: strReferenceTime = 
				sytetec.applications.teddy.Shared.getMessage (language, "Monday at 00:00:00"); break;
		case 1: strReferenceTime = 
				sytetec.applications.teddy.Shared.getMessage (language, "Every day at 00:00:00"); break;
		case 2: strReferenceTime = 
				sytetec.applications.teddy.Shared.getMessage (language, "01/01/1970 00:00:00 UTC"); break;
		case 3: strReferenceTime = 
				sytetec.applications.teddy.Shared.getMessage (language, "Monday at 01:00:00"); break;
		default:  break;
		}
		return strReferenceTime;
	} 
	private String getOperationMode(int operationModeCode) {
		// Codes 0 to 2 map to fixed times, semiactuated and actuated messages; others give an
		// empty string.
		String strOperationMode = "";
		switch (operationModeCode) {
		case 0: strOperationMode = 
				sytetec.applications.teddy.Shared.getMessage (language, "Fixed times"); break;
		case 1: strOperationMode = 
				sytetec.applications.teddy.Shared.getMessage (language, "Semiactuated"); break;
		case 2: strOperationMode = 
				sytetec.applications.teddy.Shared.getMessage (language, "Actuated"); break;
		default:  break;
		}
		return strOperationMode;
	} 
	private String getOperationModePlan(int operationModePlanCode) {
		// Code 0 gives the "Timetable" message and 1 "External"; others give an empty string.
		String strOperationModePlanCode = "";
		switch (operationModePlanCode) {
		case 0: strOperationModePlanCode = 
				sytetec.applications.teddy.Shared.getMessage (language, "Timetable"); break;
		case 1: strOperationModePlanCode = 
				sytetec.applications.teddy.Shared.getMessage (language, "External"); break;
		default:  break;
		}
		return strOperationModePlanCode;
	} 
	private String getRestartType(int restartTypeIndex) {
		// Codes 0 to 3 map to restart-type messages, with 0 sharing the "Disabled" key used for
		// booleans; others give an empty string.
		String strRestartType = "";
		switch (restartTypeIndex) {
		case 0:	strRestartType = 
				sytetec.applications.teddy.Shared.getMessage (language, "Disabled"); break;
		case 1:	strRestartType = 
				sytetec.applications.teddy.Shared.getMessage (language, "Mains errors"); break;
		case 2:	strRestartType = 
				sytetec.applications.teddy.Shared.getMessage (language, "Temperature errors"); break;
		case 3:	strRestartType = 
				sytetec.applications.teddy.Shared.getMessage (language, "Major errors"); break;
		default : break;
		}
		return strRestartType;
	}
	private String getTypeIOCard(int ioCardTypeIndex) {
		// Codes 0 to 6 map to card layout messages; any other code writes an empty cell value.
		String strIoCardType = "";
		switch (ioCardTypeIndex) {
		case 0: strIoCardType = 
				sytetec.applications.teddy.Shared.getMessage (language, "16 Inputs x 8 Outputs");  break;
		case 1:	strIoCardType = 
				sytetec.applications.teddy.Shared.getMessage (language, "24 Inputs"); break;
		case 2:	strIoCardType = 
				sytetec.applications.teddy.Shared.getMessage (language, "8 Inputs x 4 Outputs"); break;
		case 3:	strIoCardType = 
				sytetec.applications.teddy.Shared.getMessage (language, "16 Inputs x 16 Outputs"); break;
		case 4:	strIoCardType = 
				sytetec.applications.teddy.Shared.getMessage (language, "24 Outputs"); break;
		case 5:	strIoCardType = 
				sytetec.applications.teddy.Shared.getMessage (language, "5 Outputs"); break;
		case 6:	strIoCardType = 
				sytetec.applications.teddy.Shared.getMessage (language, "4 Inputs x 4 Outputs"); break;
		default: break;
		}
		return strIoCardType;
	}
	private String getTypeFaultMode(int faultModeIndex) {
		// Codes 0 to 2 map to fault mode messages; others give an empty string.
		String strFaultModeType = "";
		switch (faultModeIndex) {
		case 0:	strFaultModeType = 
				sytetec.applications.teddy.Shared.getMessage (language, "No fault"); break;
		case 1:	strFaultModeType = 
				sytetec.applications.teddy.Shared.getMessage (language, "Set fault"); break;
		case 2:	strFaultModeType = 
				sytetec.applications.teddy.Shared.getMessage (language, "Set major fault"); break;
		default: ; break;
		}
		return strFaultModeType;
	}
	private String getColorFlash(int colorCode ) {
		// Only codes 5 and 18 have messages; every other code gives an empty string.
		String strColorCode = "";
		switch (colorCode) {
		case 5: strColorCode = 
				sytetec.applications.teddy.Shared.getMessage (language, "Yellow Flash"); break;
		case 18: strColorCode = 
				sytetec.applications.teddy.Shared.getMessage (language, "Red Flash"); break;
		default: break;
		}
		return strColorCode;
	}
	
	private String getEnabledDisbledCheck( boolean boleano) {
		// Used for supervision flags, giving the "Enabled" or "Disabled" message.
		if(boleano)
			return sytetec.applications.teddy.Shared.getMessage (language, "Enabled");
		else
			return sytetec.applications.teddy.Shared.getMessage (language, "Disabled");
	}
	private String getYesNoCheck( boolean boleano) {
		// Used for check and flash flags, giving the "Yes" or "No" message.
		if(boleano)
			return sytetec.applications.teddy.Shared.getMessage (language, "Yes");
		else
			return sytetec.applications.teddy.Shared.getMessage (language, "No");
	}
	
	private String getTimeReferenceCheck( boolean timeRefence) {
		// Gives the "NTP time" message for true and the "Server time" message for false.
		if(timeRefence)
			return sytetec.applications.teddy.Shared.getMessage (language, "NTP time");
		else
			return sytetec.applications.teddy.Shared.getMessage (language, "Server time");
	}
	private String getNameInputsByIndexCode(int value) {
		// Zero gives an empty string; otherwise the ranges are tested in order: below 69 subtracts
		// 64 for "Hardware unit", below 149 subtracts 100 for "Hardware video", and anything
		// higher subtracts 200 for "Red group". Example: 66 gives unit 2, 105 gives video 5 and
		// 203 gives red group 3.
		if( value == 0 ) return "";
		else if(value < 69 ) return sytetec.applications.teddy.Shared.getMessage (language, "Hardware unit") + " " + (value - 64);
		else if(value < 149) return sytetec.applications.teddy.Shared.getMessage (language, "Hardware video") + " " + (value - 100);
		else return  sytetec.applications.teddy.Shared.getMessage (language, "Red group") + " " + (value - 200);
	}
	private String getNameInput(int value,boolean isITC3) {
		// With lamp profiles present, zero gives an empty string and any other value is shown as
		// "Digital input" plus value minus 500; without them the index ranges apply.
		if(isITC3) {
			if( value == 0 )
				return "";
			
			return  sytetec.applications.teddy.Shared.getMessage (language, "Digital input") 
					+ " " + ( value - 500 );
		}else
			return getNameInputsByIndexCode(value);
	}
	private String getNameOutput(int value,boolean isITC3) {
		// Like getNameInput, but in the lamp-profile case the value is shown unchanged after
		// "Digital output".
		if(isITC3) {
			if( value == 0 )
				return "";
			
			return  sytetec.applications.teddy.Shared.getMessage (language, "Digital output") 
					+ " " + value;
		}
		else
			return getNameInputsByIndexCode( value );
	}
	
	private boolean isITC3( M_ControllerConfiguration mControllerConfiguration ) {
		// True only for a non-null configuration with a non-null, non-empty llampProfiles list;
		// this alone chooses between the two input and output naming schemes.
		if(mControllerConfiguration != null
				 
				&& mControllerConfiguration.llampProfiles!= null
				&& mControllerConfiguration.llampProfiles.size() > 0 
				)
			return true;
		return false;
	}
	private static String getNameInputsByIndexCode2(int index) {
		int indexTemp = 0;

		if (index == 0)
			return "";
		if (index <= 4)
			return "Hardware unit " + (64 + index);
		if (index <= 96)
			return "Hardware video " + (100 + (index - 4));

		indexTemp = (index - 4) - 48;
		return "Red group " + (200 + indexTemp);
	}

	private String getTrafficGroupType(int typeCode) {
		// Code 0 gives the "Vehicle" message and 1 "Pedestrian"; any other code writes the
		// "Unknown" message rather than an empty string.
		String strTypeCode = "";
		switch (typeCode ) {
		case 0: strTypeCode = sytetec.applications.teddy.Shared.getMessage (language, "Vehicle"); break;
		case 1: strTypeCode = sytetec.applications.teddy.Shared.getMessage (language, "Pedestrian"); break;
		default: strTypeCode = sytetec.applications.teddy.Shared.getMessage (language, "Unknown");break;
		}
		return strTypeCode;
	}
	private String getLogicalDetectorType(int typeCode) {
		// Codes 0 to 4 have their own messages; any other code falls back to the "Normal" message.
		String strTypeCode = "";
		switch (typeCode ) {
		case 0: strTypeCode = sytetec.applications.teddy.Shared.getMessage (language, "Normal"); break;

		case 1: strTypeCode = sytetec.applications.teddy.Shared.getMessage (language, "Queue"); break;
		case 2: strTypeCode = sytetec.applications.teddy.Shared.getMessage (language, "Push button"); break;
		case 3: strTypeCode = sytetec.applications.teddy.Shared.getMessage (language, "Speed"); break;
		case 4: strTypeCode = sytetec.applications.teddy.Shared.getMessage (language, "Phase"); break;

		default: strTypeCode = sytetec.applications.teddy.Shared.getMessage (language, "Normal"); break;
		}
		return strTypeCode;
	}

	private String getFisicalDetectorType(int typeCode) {
		// Code 1 gives the "Speed" message; 0 and any unknown code give "Normal".
		String strTypeCode = "";
		switch (typeCode ) {
		case 0: strTypeCode = sytetec.applications.teddy.Shared.getMessage (language, "Normal"); break;
		case 1: strTypeCode = sytetec.applications.teddy.Shared.getMessage (language, "Speed"); break;

		default: strTypeCode = sytetec.applications.teddy.Shared.getMessage (language, "Normal"); break;
		}
		return strTypeCode;
	}
	
	
	private static String padRightZeros(String inputString, int length) {
	    // Appends '0' characters until the string reaches the length; a longer or equal string is
	    // returned unchanged. Example: "101" with length 21 becomes "101" followed by 18 zeros,
	    // which in reversed binary text adds clear high bits.
	    if (inputString.length() >= length)
	        return inputString;
	    
	    StringBuilder sb = new StringBuilder();
	    sb.append(inputString);
	    while (sb.length() < length)
	        sb.append('0');
	    
	    return sb.toString();
	}
	
	private void printSetupConfig ( XSSFSheet xssfsheet, boolean printLandScape) {
		/*Configuración General para la Impresión de la hoja*/
		xssfsheet.setFitToPage ( true);
		xssfsheet.getPrintSetup(). setLandscape ( printLandScape);
		xssfsheet.getPrintSetup(). setFitWidth ( (short)1);
		xssfsheet.getPrintSetup(). setFitHeight( (short)1);
		xssfsheet.getPrintSetup(). setPaperSize(PaperSize.A4_PAPER);

	}
	private void borderPicture ( XSSFPicture xssfpicture ){
        // Gives the picture a solid black outline one point wide, after it has been anchored.
        xssfpicture.setLineStyle(0);
        xssfpicture.setLineStyleColor(0, 0, 0);
        xssfpicture.setLineWidth(1);
	}
}
