/*
 * Builds a spreadsheet report of one subcontroller's configuration by filling in a loaded XLSX
 * template. The constructor reads the application configuration into the shared static holder,
 * sets the language and opens the template workbook. After that, generate is called and walks the
 * template's sheets in a fixed order, adding rendered diagrams as PNG pictures, writing labelled
 * values, and cloning or removing sheets. Phase, intergreen, calendar and startup sheets each get
 * one image. The Planes sheet serves as a pattern for one cloned sheet per plan and is then
 * deleted, and action sheets get one copied block per action of their type or are removed when no
 * action has that type. Labels go through Shared.getMessage in the chosen language, and the
 * finished workbook is handed to the base class to be saved in the requested format.
 */
package sytetec.applications.teddy.reports;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.configuration.Configuration;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.DeviceConfiguration;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_ConflictiveTransition;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Plan;
import art.library.model.devices.colors.controller.M.configuration.M_ActionOnDemand;
import art.library.utils.resources.Resources;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.rmi.ServerException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellCopyPolicy;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.PaperSize;
import org.apache.poi.util.Units;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder;

/**
 * Inherits from XLSX the workbook and language fields and saveAndClose. The workbook is only set
 * by execute during construction, so every other method depends on the constructor having
 * completed.
 */
public class ReportSubcontroller extends XLSX {

    /**
     * Controller configuration being reported; every sheet reads from it, and idSubController
     * picks the subcontroller inside it.
     */
    private M_ControllerConfiguration configuration = null;
    /**
     * Used directly as a zero-based index into lsubcontroller by the plans, conflictive-transition
     * and action builders, while the image builders pass this value plus one to getSubcontroller.
     */
    private int idSubController = 0;
    /**
     * Localized report title, resolved only after the shared configuration has been loaded so the
     * message lookup has a language.
     */
    private String name = null;
    /**
     * Template path, tried first on the file system and then as a resource by execute.
     */
    private String fileNameTemplate = null;
    /**
     * Passed unchanged to saveAndClose together with the output format.
     */
    private String binaryPath = null;

    /**
     * Cache of fill styles for the upper cell of a traffic-group colour pair, keyed by colour
     * code, so every action with the same code reuses one workbook style instead of adding a new
     * one each time.
     */
    private final HashMap colorsMapA = new HashMap<>();
    /**
     * Same cache for the lower cell of the pair, kept apart from colorsMapA because the two cells
     * differ in border side and fill colour.
     */
    private final HashMap colorsMapB = new HashMap<>();

    /**
     * Loads the application configuration from the data resource into the static
     * Shared.configuration and then overrides its language, so later message lookups anywhere that
     * read the shared configuration use this language. The language is also kept on this object
     * for the explicit per-call lookups, and execute then opens the template, so a missing
     * template makes construction fail before generate can be called.
     */
    public ReportSubcontroller(String language, int idSubController, M_ControllerConfiguration configuration, String fileNameTemplate, String binaryPath) throws Exception {
        Shared.configuration = (Configuration) Serialization.deserialize(Configuration.class, Resources.getResourceStream("data/" + Shared.applicationName + ".json"));
        // Setting the language on the shared object affects every other reader of
        // Shared.configuration, not just this report.
        Shared.configuration.language = language;
        this.language = language;
        this.configuration = configuration;
        this.idSubController = idSubController;
        this.name = Shared.getMessage("Report Teddy Configuration Subcontroller");
        this.fileNameTemplate = fileNameTemplate;
        this.binaryPath = binaryPath;
        execute();
    }

    /**
     * Opens the template as the working workbook. A file at the given path wins; otherwise the
     * same name is looked up as a resource, and if neither exists a ServerException with the
     * localized message is thrown and workbook stays unset.
     */
    private void execute() throws Exception {
        File file;
        file = new File(fileNameTemplate);
        if (!file.exists()) {
            file = Resources.getResourceFile(fileNameTemplate);
        }
        if (!file.exists()) {
            throw new ServerException(Shared.getMessage(language, "Template not found"));
        }
        // XSSFWorkbook reads the whole package from the stream into memory, so all later edits act
        // on this in-memory copy and the template file itself is never changed.
        workbook = new XSSFWorkbook(new FileInputStream(file));
    }

    /**
     * Fills the sheets in a fixed order and returns the saved bytes. Each builder catches its own
     * exceptions, so a failure in one sheet leaves that sheet as it was in the template and the
     * next builder still runs. Order matters in one place: Planes must still exist while
     * operationSubctlPlans clones it by index, and it is removed only after that.
     */
    public byte[] generate(String format) throws Exception {

            ////FASES
            XSSFSheet sheetSubctlPhases
                    = workbook.getSheet("Fases");
            // Image sheets print in landscape, fitted to one A4 page.
            printSetupConfig(sheetSubctlPhases, true);
            operationSubctlPhases(sheetSubctlPhases, configuration, idSubController);

            //TRANSICIONES
            XSSFSheet sheetSubctlIntergreens
                    = workbook.getSheet("Transiciones");
            printSetupConfig(sheetSubctlIntergreens, true);
            operationSubctlIntergreens(sheetSubctlIntergreens, configuration, idSubController);

            //PLANES
            XSSFSheet sheetSubctlPlans
                    = workbook.getSheet("Planes");
            // Planes gets its print setup before being cloned, and each clone is given the same
            // setup again by operationSubctlPlans.
            printSetupConfig(sheetSubctlPlans, true);
            operationSubctlPlans(sheetSubctlPlans, configuration, idSubController);

            //CALENDARIO
            XSSFSheet sheetSubctlScheduleWeek
                    = workbook.getSheet("Calendario");
            printSetupConfig(sheetSubctlScheduleWeek, true);
            operationSubctlScheduleWeek(sheetSubctlScheduleWeek, configuration, idSubController);

            //TRANSICIONES CONFLICTIVAS
            XSSFSheet sheetSubctlConflictiveTransitions
                    = workbook.getSheet("Transiciones conflictivas");
            printSetupConfig(sheetSubctlConflictiveTransitions, true);
            operationSubctlConflictiveTransitions(sheetSubctlConflictiveTransitions, configuration, idSubController);

            //ACTIONS - TYPE
            operationSubctlActionsToDemands(configuration, idSubController);

            //PUESTA EN MARCHA
            XSSFSheet sheetSubctlStartup
                    = workbook.getSheet("Puesta en marcha");
            printSetupConfig(sheetSubctlStartup, true);
            operationSubctlStartup(sheetSubctlStartup, configuration, idSubController);

            //DELETE SHEET
            workbook.removeSheetAt(workbook.getSheetIndex("Planes"));

            //RECALC
            workbook.setForceFormulaRecalculation(true);

            // Called after the recalculation flag is set so the saved workbook carries it; how
            // format and binaryPath are used is up to the base class.
            return super.saveAndClose(format, binaryPath);
    }
    ////FASES

    private void operationSubctlPhases(XSSFSheet sheetSubctlPhases, DeviceConfiguration deviceConfiguration, int idSubController) throws Exception {

        // Renders the phases diagram of the selected subcontroller at 1920 by 1080, encodes it as
        // PNG and anchors it over columns 0 to 9 and rows 2 to 32 of the Fases sheet. Any
        // exception raised here, for example from a missing subcontroller, is caught and the sheet
        // keeps its template content.
        try {
            if (deviceConfiguration != null) {
                M_ControllerConfiguration mControllerConfiguration
                        = (M_ControllerConfiguration) deviceConfiguration;
                // The subcontroller is looked up through the configuration field with
                // idSubController + 1, while the mControllerConfiguration cast of the parameter is
                // not used for the lookup.
                BufferedImage imagePhases = Images.getImagePhases(configuration, configuration.getSubcontroller(idSubController + 1), 1920, 1080);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // ImageIO.write returns false without writing when no PNG writer accepts the
                // image; in that case data stays empty and the picture step is skipped by the
                // length check.
                ImageIO.write(imagePhases, "png", bos);
                byte[] data = bos.toByteArray();

                // createDrawingPatriarch returns the sheet's drawing and creates it on first use,
                // which is why it can be called before the empty-data check.
                XSSFDrawing drawing = sheetSubctlPhases.createDrawingPatriarch();
                if (data.length > 0) {
                    // anchor defines size and position of the image in the worksheet
                    XSSFClientAnchor anchor = new XSSFClientAnchor(Units.pixelToEMU(2), 0, 0, 0, 0, 2, 9, 32);
                    // The anchor puts the top-left corner at column 0, row 2, shifted 2 pixels
                    // right, and the bottom-right corner at column 9, row 32, with zero offsets,
                    // and the picture is stretched to that range. MOVE_AND_RESIZE keeps it tied to
                    // those cells, so it shifts and stretches when they change size.
                    anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_AND_RESIZE);
                    // addPicture stores the PNG bytes in the workbook and returns an index, which
                    // createPicture binds to the anchor.
                    XSSFPicture picture = drawing.createPicture(anchor, workbook.addPicture(data, XSSFWorkbook.PICTURE_TYPE_PNG));
                    borderPicture(picture);
                }

            }
        } catch (Exception e) {

        }
    }

    //TRANSICIONES
    private void operationSubctlIntergreens(XSSFSheet sheetSubctlIntergreens, DeviceConfiguration deviceConfiguration, int idSubController) throws Exception {

        // Same rendering and placement as the phases sheet, with the subcontroller's intergreen
        // diagram drawn on the Transiciones sheet.
        try {

            if (deviceConfiguration != null) {
                M_ControllerConfiguration mControllerConfiguration
                        = (M_ControllerConfiguration) deviceConfiguration;
                BufferedImage imageIntergreens = Images.getImageIntergreens(configuration, configuration.getSubcontroller(idSubController + 1), 1920, 1080);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ImageIO.write(imageIntergreens, "png", bos);
                byte[] data = bos.toByteArray();

                XSSFDrawing drawing = sheetSubctlIntergreens.createDrawingPatriarch();
                if (data.length > 0) {

                    // Same cell range as the phases picture: column 0, row 2 to column 9, row 32.
                    XSSFClientAnchor anchor = new XSSFClientAnchor(Units.pixelToEMU(2), 0, 0, 0, 0, 2, 9, 32);
                    anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_AND_RESIZE);
                    XSSFPicture picture = drawing.createPicture(anchor, workbook.addPicture(data, XSSFWorkbook.PICTURE_TYPE_PNG));
                    borderPicture(picture);
                }

            }
        } catch (Exception e) {

        }
    }

    //PLANES
    private void operationSubctlPlans(XSSFSheet sheetPlans, DeviceConfiguration deviceConfiguration, int idSubController) throws Exception {

        // Creates one sheet per plan number by cloning Planes, naming the copy "Plan" plus the
        // number, and filling it through plansBuild. Null or blank plan numbers are skipped. A
        // number that is not an integer makes parseInt throw, which ends the loop for the
        // remaining plans through the catch.
        try {

            if (deviceConfiguration != null) {
                M_ControllerConfiguration mControllerConfiguration
                        = (M_ControllerConfiguration) deviceConfiguration;

                // Unlike the image-only sheets, the subcontroller is taken from lsubcontroller by
                // the zero-based idSubController.
                M_SubcontrollerConfiguration mSubcontrollerConfiguration
                        = mControllerConfiguration.lsubcontroller.get(idSubController);

                // Every clone has the template's layout, so each plan starts its header at row 2
                // of its own sheet.
                int firstdata = 2;
                int currentPlan = 0;
                // Clones are placed from sheet position 2 onward in plan order; for plan numbers
                // 3, 5 and 7, Plan 3 goes to position 2, Plan 5 to 3 and Plan 7 to 4, ahead of the
                // sheets that were there.
                int sheetOrderPositionPlan = 2;

                for (String idPlan : mSubcontrollerConfiguration.getPlansNumbers()) {
                    if (idPlan != null && !idPlan.trim().isEmpty()) {
                        //Create construction page and modify the number
                        XSSFSheet sheetPlan = workbook.cloneSheet(workbook.getSheetIndex(sheetPlans), "Plan " + idPlan);
                        // cloneSheet appends the copy at the end, and setSheetOrder then moves it
                        // to the current position. A repeated plan number gives a sheet name
                        // already in use, which cloneSheet rejects with an exception.
                        workbook.setSheetOrder("Plan " + idPlan, sheetOrderPositionPlan);
                        //Set parameters printer
                        printSetupConfig(sheetPlan, true);
                        // getPlan receives the parsed plan number, not the loop position.
                        ALUVISA_Plan alu_plan = mSubcontrollerConfiguration.getPlan(Integer.parseInt(idPlan));
                        currentPlan = currentPlan + 1;
                        sheetOrderPositionPlan = sheetOrderPositionPlan + 1;
                        // Only the clone is written; Planes itself keeps its template content
                        // until generate removes it.
                        plansBuild(sheetPlan, mControllerConfiguration, mSubcontrollerConfiguration, alu_plan, firstdata);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes the plan header into the cloned sheet, plus one tall picture that holds, for each
     * path of the plan, a plan strip above a path strip. Labels go to columns 0 and 3 of rows
     * firstdata and firstdata + 1, with their values one column to the right, and the picture is
     * anchored from row firstdata + 3 so it sits below the header.
     */
    private void plansBuild(XSSFSheet sheetPlans, M_ControllerConfiguration m_controllerConfiguration, M_SubcontrollerConfiguration m_subcontroller, ALUVISA_Plan alu_plan, int firstdata) throws Exception {

        // No rows or cells are created here, so the template must already define every cell
        // written in this method.
        sheetPlans.getRow(firstdata).getCell(0).setCellValue(Shared.getMessage(language, "Number"));
        sheetPlans.getRow(firstdata).getCell(3).setCellValue(Shared.getMessage(language, "Structure"));
        sheetPlans.getRow(firstdata + 1).getCell(0).setCellValue(Shared.getMessage(language, "Offset"));
        sheetPlans.getRow(firstdata + 1).getCell(3).setCellValue(Shared.getMessage(language, "Actuated control"));

        sheetPlans.getRow(firstdata).getCell(1).setCellValue(alu_plan.number);
        // Structure, offset and control mode are written as the plan holds them, with no label
        // lookup.
        sheetPlans.getRow(firstdata).getCell(4).setCellValue(alu_plan.structure);
        sheetPlans.getRow(firstdata + 1).getCell(1).setCellValue(alu_plan.offset);
        sheetPlans.getRow(firstdata + 1).getCell(4).setCellValue(alu_plan.controlMode);

        ALUVISA_Plan alu_path = null;
        // The number of paths fixes the image height before any drawing starts.
        int numPaths = alu_plan.getPaths().size();
        //Plan 1920 x 360
        int heightPlan = 360;
        //Path   1920 x 720
        int heigthPath = 720;
        //Imagen Plan y Paths
        int totalHeight = (heightPlan * numPaths) + (heigthPath * numPaths);
        // Each path takes 360 + 720 = 1080 pixels of height, so two paths give 2160. With no paths
        // the height is 0 and the BufferedImage constructor throws, which the catch in
        // operationSubctlPlans absorbs, ending its loop.
        int totalWidth = 1920;
        BufferedImage imagePlanPath = new BufferedImage(totalWidth, totalHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = imagePlanPath.createGraphics();
        int x = 0;
        // Path x occupies band x of 1080 pixels: its plan strip starts at y = 1080 * x and its
        // path strip 360 pixels lower, so for x = 1 the strips start at 1080 and 1440.
        for (x = 0; x < alu_plan.getPaths().size(); x++) {
            alu_path = alu_plan.getPaths().get(x);
            // Each path is rendered from its own ALUVISA_Plan at full width, the plan view 360
            // pixels high and the path view 720.
            BufferedImage imagePlan = Images.getImagePlan(m_controllerConfiguration, m_subcontroller, alu_path, totalWidth, heightPlan);
            BufferedImage imagePath = Images.getImagePath(m_controllerConfiguration, m_subcontroller, alu_path, totalWidth, heigthPath);
            //Plan
            g2.drawImage(imagePlan, 0, (heightPlan + heigthPath) * x, null);
            //Path
            g2.drawImage(imagePath, 0, heightPlan + ((heightPlan + heigthPath) * x), null);
        }

        // The combined image is encoded to PNG once, after every path has been drawn onto it.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(imagePlanPath, "png", bos);
        byte[] data = bos.toByteArray();

        XSSFDrawing drawing = sheetPlans.createDrawingPatriarch();
        if (data.length > 0) {
            // anchor defines size and position of the image in the worksheet
            XSSFClientAnchor anchor = new XSSFClientAnchor(Units.pixelToEMU(2), 0, 0, 0, 0, firstdata + 3, 9, firstdata + 32);
            // The anchor runs from column 0, row firstdata + 3, to column 9, row firstdata + 32,
            // which is rows 5 to 34 for firstdata 2. The tall image is scaled into that fixed
            // range whatever the path count.
            anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_AND_RESIZE);
            XSSFPicture picture = drawing.createPicture(anchor, workbook.addPicture(data, XSSFWorkbook.PICTURE_TYPE_PNG));
            borderPicture(picture);
        }
    }

    //CALENDAR
    private void operationSubctlScheduleWeek(XSSFSheet sheetSubctlScheduleWeek, DeviceConfiguration deviceConfiguration, int idSubController) throws Exception {

        // Same pattern as the phases sheet, with the weekly schedule image drawn on the Calendario
        // sheet over column 0, row 2 to column 9, row 32.
        try {

            if (deviceConfiguration != null) {
                M_ControllerConfiguration mControllerConfiguration
                        = (M_ControllerConfiguration) deviceConfiguration;

                // The schedule uses the same 1920 by 1080 size as the other single-image sheets.
                BufferedImage imageCalendar = Images.getImageScheduleWeek(configuration, configuration.getSubcontroller(idSubController + 1), 1920, 1080);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ImageIO.write(imageCalendar, "png", bos);
                byte[] data = bos.toByteArray();

                XSSFDrawing drawing = sheetSubctlScheduleWeek.createDrawingPatriarch();
                if (data.length > 0) {
                    // anchor defines size and position of the image in the worksheet
                    XSSFClientAnchor anchor = new XSSFClientAnchor(Units.pixelToEMU(2), 0, 0, 0, 0, 2, 9, 32);
                    anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_AND_RESIZE);
                    XSSFPicture picture = drawing.createPicture(anchor, workbook.addPicture(data, XSSFWorkbook.PICTURE_TYPE_PNG));
                    borderPicture(picture);
                }

            }
        } catch (Exception e) {

        }
    }

    //CONFLICTIVE TRANSITIONS
    private void operationSubctlConflictiveTransitions(XSSFSheet sheetSubctlConflictiveTransitions,
            DeviceConfiguration deviceConfiguration, int idSubController) throws Exception {

        // Reports a single transition from the subcontroller's list through
        // conflictiveTransitionsBuild, numbered 1. With an empty list get(0) throws, the catch
        // absorbs it, and the sheet keeps its template content.
        try {
            if (deviceConfiguration != null) {

                // The counter becomes 1 before the call and is written as the transition's number.
                int currentConflictiveTransition = 0;
                int firstdata = 2;

                M_ControllerConfiguration mControllerConfiguration
                        = (M_ControllerConfiguration) deviceConfiguration;

                M_SubcontrollerConfiguration mSubcontrollerConfiguration
                        = mControllerConfiguration.lsubcontroller.get(idSubController);

                // Only the first conflictive transition is reported
                currentConflictiveTransition++;
                conflictiveTransitionsBuild(sheetSubctlConflictiveTransitions, mSubcontrollerConfiguration, mSubcontrollerConfiguration.listConflictiveTransition.get(0), currentConflictiveTransition, firstdata);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Writes labels in column 0 of rows firstData to firstData + 2 and their values in column 1,
     * then the transition image below them.
     */
    private void conflictiveTransitionsBuild(XSSFSheet sheetSubctlConflictiveTransitions,
            M_SubcontrollerConfiguration m_SubcontrollerConfiguration,
            ALUVISA_ConflictiveTransition alu_ConflictiveTransition,
            int currentConflictiveTransition, int firstData) throws Exception {

        //Set header data
        sheetSubctlConflictiveTransitions.getRow(firstData).getCell(0).setCellValue(Shared.getMessage(language, "Number"));

        sheetSubctlConflictiveTransitions.getRow(firstData + 1).getCell(0).setCellValue(Shared.getMessage(language, "Source plan"));
        sheetSubctlConflictiveTransitions.getRow(firstData + 2).getCell(0).setCellValue(Shared.getMessage(language, "Destination plan"));

        //Data
        sheetSubctlConflictiveTransitions.getRow(firstData).getCell(1).setCellValue(currentConflictiveTransition);

        // Source and destination plan values are written straight from the transition object.
        sheetSubctlConflictiveTransitions.getRow(firstData + 1).getCell(1).setCellValue(alu_ConflictiveTransition.sourcePlan);
        sheetSubctlConflictiveTransitions.getRow(firstData + 2).getCell(1).setCellValue(alu_ConflictiveTransition.destinationPlan);

        //Image
        BufferedImage imageConflictiveTransactions = Images.getImageConflictiveTransactions(configuration, m_SubcontrollerConfiguration, alu_ConflictiveTransition, 1920, 1080);
        // The image is rendered with the configuration field rather than a parameter, together
        // with the subcontroller that was passed in.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(imageConflictiveTransactions, "png", bos);
        byte[] data = bos.toByteArray();

        XSSFDrawing drawing = sheetSubctlConflictiveTransitions.createDrawingPatriarch();
        if (data.length > 0) {
            //anchor defines size and position of the image in the worksheet
            XSSFClientAnchor anchor = new XSSFClientAnchor(Units.pixelToEMU(2), 0, 0, 0, 0, 6, 9, 32);
            // This anchor starts at row 6 instead of 2, leaving rows 2 to 4 for the header and
            // value cells, and still ends at column 9, row 32.
            anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_AND_RESIZE);
            XSSFPicture picture = drawing.createPicture(anchor, workbook.addPicture(data, XSSFWorkbook.PICTURE_TYPE_PNG));
            borderPicture(picture);
        }
    }

    //TIPOS DE ACCIONES
    private void operationSubctlActionsToDemands(DeviceConfiguration deviceConfiguration,
            int idSubController) throws Exception {
        // Groups the subcontroller's actions by actionType and fills one template sheet per known
        // type, or removes that sheet when the type is absent. Nine types have sheets: 0, 1, 2, 3,
        // 4, 5, 10, 21 and 22, and actions of other types are grouped but never written. Each
        // sheet holds one block for the first action at row 2; every further action gets a copy of
        // the template block pasted one blank row below the sheet's last row, and its values
        // overwrite the copied ones.
        try {

            if (deviceConfiguration != null) {

                M_ControllerConfiguration mControllerConfiguration
                        = (M_ControllerConfiguration) deviceConfiguration;

                // groupingBy keeps each type's actions in their list order, so blocks appear in
                // the same order as in laction.
                Map<Integer, List<M_ActionOnDemand>> mapActionsOnDemandByType
                        = mControllerConfiguration.lsubcontroller.get(idSubController).laction.stream()
                                .collect(Collectors.groupingBy(p -> p.actionType));

                // An empty action list gives an empty map and sends control to the branch that
                // removes all nine action sheets.
                if (mapActionsOnDemandByType != null && mapActionsOnDemandByType.values().size() > 0) {

                    ////ACCIONES ASIGNACIÓN DE FASE
                    if (mapActionsOnDemandByType.containsKey(0)) {

                        // Action sheets print in portrait, unlike the landscape image sheets.
                        XSSFSheet sheetAsignacionFase
                                = workbook.getSheet("AccionAsignacionFase");
                        //Set parameters printer
                        printSetupConfig(sheetAsignacionFase, false);

                        List<M_ActionOnDemand> listAccionesAsignacionFase = mapActionsOnDemandByType.get(0);
                        // firstdata is the block's first row. Fields sit in column 1 of the rows
                        // below it: number at +1, demand at +2, type name at +3, then the type's
                        // own fields from +4.
                        int firstdata = 2;
                        for (int i = 0; i < listAccionesAsignacionFase.size(); i++) {
                            // For this layout the detector grid base is firstdata + 6, which is 8
                            // for the first block at row 2.
                            int firstrowdetectordata = 8;
                            M_ActionOnDemand m_actionOnDemand = listAccionesAsignacionFase.get(i);
                            // For the second and later actions both offsets are taken from the
                            // last row before copying, so their spacing is kept: with last row L
                            // the block starts at L + 2 and the detector base at L + 8, still 6
                            // rows apart, and row L + 1 stays blank between blocks.
                            if (i > 0) {
                                firstdata = sheetAsignacionFase.getLastRowNum() + 2;
                                firstrowdetectordata = sheetAsignacionFase.getLastRowNum() + firstrowdetectordata;
                                //Duplicate and copy
                                sheetAsignacionFase.copyRows(2, 15, firstdata, new CellCopyPolicy().createBuilder().mergedRegions(true).cellValue(true).build());
                            }
                            //Setting values
                            sheetAsignacionFase.getRow(firstdata + 1).getCell(1).setCellValue(m_actionOnDemand.number);
                            sheetAsignacionFase.getRow(firstdata + 2).getCell(1).setCellValue(m_actionOnDemand.demand);
                            // getActionNameType turns the numeric type into its localized label.
                            sheetAsignacionFase.getRow(firstdata + 3).getCell(1).setCellValue(getActionNameType(m_actionOnDemand.actionType));
                            sheetAsignacionFase.getRow(firstdata + 4).getCell(1).setCellValue(m_actionOnDemand.phaseassignment_phase);
                            // The boolean becomes an "At the beginning" or "At the end" label.
                            sheetAsignacionFase.getRow(firstdata + 5).getCell(1).setCellValue(getCancelAtTheBeginning(m_actionOnDemand.phaseassignment_cancelAtBeginning));

                            // Turns the cancellation mask into one-based detector numbers; mask 10
                            // gives detectors 2 and 4.
                            List<Integer> listDetectors = getListLogicalDetectors(m_actionOnDemand.cancellationMask);

                            // Blocks are copied with cell values, so the previous action's
                            // detector marks come along; clearing all 21 detector cells first
                            // means only this action's detectors end up marked.
                            clearDetectors(sheetAsignacionFase, firstrowdetectordata);
                            markDetectors(sheetAsignacionFase, firstrowdetectordata, listDetectors);

                        }
                    } else {
                        // With no phase-assignment actions the template sheet is dropped so it
                        // does not appear in the report.
                        workbook.removeSheetAt(workbook.getSheetIndex("AccionAsignacionFase"));
                    }

                    ////EXTENSIÓN DE FASE
                    if (mapActionsOnDemandByType.containsKey(1)) {

                        // Phase extension follows the phase-assignment layout exactly: a 14-row
                        // block copied from rows 2 to 15, detector base firstdata + 6, and type
                        // fields at +4 and +5.
                        XSSFSheet sheetExtensionFase
                                = workbook.getSheet("AccionExtensionFase");
                        //Set parameters printer
                        printSetupConfig(sheetExtensionFase, false);

                        List<M_ActionOnDemand> listAccionesExtensionFase = mapActionsOnDemandByType.get(1);
                        int firstdata = 2;
                        for (int i = 0; i < listAccionesExtensionFase.size(); i++) {
                            int firstrowdetectordata = 8;
                            M_ActionOnDemand m_actionOnDemand = listAccionesExtensionFase.get(i);
                            if (i > 0) {
                                firstdata = sheetExtensionFase.getLastRowNum() + 2;
                                firstrowdetectordata = sheetExtensionFase.getLastRowNum() + firstrowdetectordata;
                                //Duplicate and copy
                                sheetExtensionFase.copyRows(2, 15, firstdata, new CellCopyPolicy().createBuilder().mergedRegions(true).cellValue(true).build());
                            }
                            //Setting values
                            sheetExtensionFase.getRow(firstdata + 1).getCell(1).setCellValue(m_actionOnDemand.number);
                            sheetExtensionFase.getRow(firstdata + 2).getCell(1).setCellValue(m_actionOnDemand.demand);
                            sheetExtensionFase.getRow(firstdata + 3).getCell(1).setCellValue(getActionNameType(m_actionOnDemand.actionType));
                            sheetExtensionFase.getRow(firstdata + 4).getCell(1).setCellValue(m_actionOnDemand.extension_phase);
                            sheetExtensionFase.getRow(firstdata + 5).getCell(1).setCellValue(getCancelAtTheBeginning(m_actionOnDemand.extension_cancelAtBeginning));

                            List<Integer> listDetectors = getListLogicalDetectors(m_actionOnDemand.cancellationMask);

                            clearDetectors(sheetExtensionFase, firstrowdetectordata);
                            markDetectors(sheetExtensionFase, firstrowdetectordata, listDetectors);
                        }

                    } else {
                        workbook.removeSheetAt(workbook.getSheetIndex("AccionExtensionFase"));
                    }

                    ////ACCIÓN GRUPOS DIRECTOS
                    if (mapActionsOnDemandByType.containsKey(2)) {

                        // Direct-group activation uses a longer block, rows 2 to 21, with eleven
                        // field rows, so its detector base is firstdata + 12, which is 14 for the
                        // first block.
                        XSSFSheet sheetActivacionGrupoDirecto
                                = workbook.getSheet("AccionActivacionGrupoDirecto");
                        //Set parameters printer
                        printSetupConfig(sheetActivacionGrupoDirecto, false);

                        List<M_ActionOnDemand> listAccionesActivacionGrupoDirecto = mapActionsOnDemandByType.get(2);
                        int firstdata = 2;
                        for (int i = 0; i < listAccionesActivacionGrupoDirecto.size(); i++) {
                            int firstrowdetectordata = 14;
                            M_ActionOnDemand m_actionOnDemand = listAccionesActivacionGrupoDirecto.get(i);
                            if (i > 0) {
                                firstdata = sheetActivacionGrupoDirecto.getLastRowNum() + 2;
                                // With last row L the next block starts at L + 2 and its detector
                                // grid at L + 14, again 12 rows below the block start.
                                firstrowdetectordata = sheetActivacionGrupoDirecto.getLastRowNum() + firstrowdetectordata;
                                //Duplicate and copy
                                sheetActivacionGrupoDirecto.copyRows(2, 21, firstdata, new CellCopyPolicy().createBuilder().mergedRegions(true).cellValue(true).build());
                            }
                            //Setting values
                            sheetActivacionGrupoDirecto.getRow(firstdata + 1).getCell(1).setCellValue(m_actionOnDemand.number);
                            sheetActivacionGrupoDirecto.getRow(firstdata + 2).getCell(1).setCellValue(m_actionOnDemand.demand);
                            sheetActivacionGrupoDirecto.getRow(firstdata + 3).getCell(1).setCellValue(getActionNameType(m_actionOnDemand.actionType));
                            // Group and phase are written as raw numbers.
                            sheetActivacionGrupoDirecto.getRow(firstdata + 4).getCell(1).setCellValue(m_actionOnDemand.directgroup_group);
                            sheetActivacionGrupoDirecto.getRow(firstdata + 5).getCell(1).setCellValue(m_actionOnDemand.directgroup_phase);
                            sheetActivacionGrupoDirecto.getRow(firstdata + 6).getCell(1).setCellValue(getCancelAtTheBeginning(m_actionOnDemand.directgroup_cancelAtBeginning));
                            // The boolean becomes "Within phase" or "Out of phase".
                            sheetActivacionGrupoDirecto.getRow(firstdata + 7).getCell(1).setCellValue(getExecutionState(m_actionOnDemand.directgroup_executionDuringPhase));
                            // Each light-state code maps 0 to Off, 1 to On, 2 to Fast and 3 to
                            // Slow; any other code leaves the cell empty.
                            sheetActivacionGrupoDirecto.getRow(firstdata + 8).getCell(1).setCellValue(getActionsState(m_actionOnDemand.directgroup_stateRed));
                            sheetActivacionGrupoDirecto.getRow(firstdata + 9).getCell(1).setCellValue(getActionsState(m_actionOnDemand.directgroup_stateYellow));
                            sheetActivacionGrupoDirecto.getRow(firstdata + 10).getCell(1).setCellValue(getActionsState(m_actionOnDemand.directgroup_stateGreen));
                            // 0 reads Normal and 1 Toggle; other codes give an empty cell.
                            sheetActivacionGrupoDirecto.getRow(firstdata + 11).getCell(1).setCellValue(getIntermitence(m_actionOnDemand.directgroup_stateIntermitence));

                            List<Integer> listDetectors = getListLogicalDetectors(m_actionOnDemand.cancellationMask);

                            clearDetectors(sheetActivacionGrupoDirecto, firstrowdetectordata);
                            markDetectors(sheetActivacionGrupoDirecto, firstrowdetectordata, listDetectors);
                        }
                    } else {
                        workbook.removeSheetAt(workbook.getSheetIndex("AccionActivacionGrupoDirecto"));
                    }

                    ////ACCIÓN ALARMAS
                    if (mapActionsOnDemandByType.containsKey(3)) {

                        // Alarm blocks use the 14-row layout, and the fifth field shows whether
                        // the alarm is cancelled or retained.
                        XSSFSheet sheetAlarma
                                = workbook.getSheet("AccionAlarma");
                        //Set parameters printer
                        printSetupConfig(sheetAlarma, false);

                        List<M_ActionOnDemand> listAccionesAlarma = mapActionsOnDemandByType.get(3);
                        int firstdata = 2;
                        for (int i = 0; i < listAccionesAlarma.size(); i++) {
                            int firstrowdetectordata = 8;
                            M_ActionOnDemand m_actionOnDemand = listAccionesAlarma.get(i);
                            if (i > 0) {
                                firstdata = sheetAlarma.getLastRowNum() + 2;
                                firstrowdetectordata = sheetAlarma.getLastRowNum() + firstrowdetectordata;
                                //Duplicate and copy
                                sheetAlarma.copyRows(2, 15, firstdata, new CellCopyPolicy().createBuilder().mergedRegions(true).cellValue(true).build());
                            }
                            //Setting values
                            sheetAlarma.getRow(firstdata + 1).getCell(1).setCellValue(m_actionOnDemand.number);
                            sheetAlarma.getRow(firstdata + 2).getCell(1).setCellValue(m_actionOnDemand.demand);
                            sheetAlarma.getRow(firstdata + 3).getCell(1).setCellValue(getActionNameType(m_actionOnDemand.actionType));
                            sheetAlarma.getRow(firstdata + 4).getCell(1).setCellValue(m_actionOnDemand.alarm_number);
                            sheetAlarma.getRow(firstdata + 5).getCell(1).setCellValue(getCancelAlarm(m_actionOnDemand.alarm_cancellation));

                            List<Integer> listDetectors = getListLogicalDetectors(m_actionOnDemand.cancellationMask);

                            clearDetectors(sheetAlarma, firstrowdetectordata);
                            markDetectors(sheetAlarma, firstrowdetectordata, listDetectors);
                        }

                    } else {
                        workbook.removeSheetAt(workbook.getSheetIndex("AccionAlarma"));
                    }

                    ////GRUPOS DIRECTOS CON GRUPOS DE TRÁFICO
                    if (mapActionsOnDemandByType.containsKey(4)) {

                        // Traffic-group actions use the largest block, rows 2 to 25, and show a
                        // two-cell colour sample instead of a text state.
                        XSSFSheet sheetGrupoTraficoDirecto
                                = workbook.getSheet("AccionGrupoDirectoGrupoTrafico");
                        //Set parameters printer
                        printSetupConfig(sheetGrupoTraficoDirecto, false);

                        List<M_ActionOnDemand> listAccionesGrupoTraficoDirecto = mapActionsOnDemandByType.get(4);
                        int firstdata = 2;
                        for (int i = 0; i < listAccionesGrupoTraficoDirecto.size(); i++) {
                            // The detector base is firstdata + 16, and the block spans rows 2 to
                            // 25.
                            int firstrowdetectordata = 18;
                            M_ActionOnDemand m_actionOnDemand = listAccionesGrupoTraficoDirecto.get(i);
                            if (i > 0) {
                                firstdata = sheetGrupoTraficoDirecto.getLastRowNum() + 2;
                                // With last row L the block starts at L + 2 and its detectors at L
                                // + 18, keeping the 16-row gap of the first block.
                                firstrowdetectordata = sheetGrupoTraficoDirecto.getLastRowNum() + firstrowdetectordata;
                                //Duplicate and copy
                                sheetGrupoTraficoDirecto.copyRows(2, 25, firstdata, new CellCopyPolicy().createBuilder().mergedRegions(true).cellValue(true).build());
                            }
                            //Setting values
                            sheetGrupoTraficoDirecto.getRow(firstdata + 1).getCell(1).setCellValue(m_actionOnDemand.number);
                            sheetGrupoTraficoDirecto.getRow(firstdata + 2).getCell(1).setCellValue(m_actionOnDemand.demand);
                            sheetGrupoTraficoDirecto.getRow(firstdata + 3).getCell(1).setCellValue(getActionNameType(m_actionOnDemand.actionType));
                            // This type has no phase field, so the cancel flag is at +4 and the
                            // execution flag at +5.
                            sheetGrupoTraficoDirecto.getRow(firstdata + 4).getCell(1).setCellValue(getCancelAtTheBeginning(m_actionOnDemand.group_cancelAtBeginning));
                            sheetGrupoTraficoDirecto.getRow(firstdata + 5).getCell(1).setCellValue(getExecutionState(m_actionOnDemand.group_executionDuringState));
                            sheetGrupoTraficoDirecto.getRow(firstdata + 6).getCell(1).setCellValue(m_actionOnDemand.group_trafficGroupNumber);
                            //If state is color, mark cell color
                            sheetGrupoTraficoDirecto.getRow(firstdata + 8).getCell(1).setCellStyle(getCellStyleColorByColor(m_actionOnDemand.group_trafficGroupState, 1));
                            // Row +8 takes the upper style (pos 1) and row +9 the lower style (pos
                            // 2) for the same state code, so the pair shows the code's two colours
                            // one above the other; only the style changes, not the cell values.
                            sheetGrupoTraficoDirecto.getRow(firstdata + 9).getCell(1).setCellStyle(getCellStyleColorByColor(m_actionOnDemand.group_trafficGroupState, 2));

                            // Direct-group fields continue from row +11, after the colour pair,
                            // leaving row +10 as it is in the template.
                            sheetGrupoTraficoDirecto.getRow(firstdata + 11).getCell(1).setCellValue(m_actionOnDemand.group_directGroup);
                            sheetGrupoTraficoDirecto.getRow(firstdata + 12).getCell(1).setCellValue(getActionsState(m_actionOnDemand.group_directgroup_stateRed));
                            sheetGrupoTraficoDirecto.getRow(firstdata + 13).getCell(1).setCellValue(getActionsState(m_actionOnDemand.group_directgroup_stateYellow));
                            sheetGrupoTraficoDirecto.getRow(firstdata + 14).getCell(1).setCellValue(getActionsState(m_actionOnDemand.group_directgroup_stateGreen));
                            sheetGrupoTraficoDirecto.getRow(firstdata + 15).getCell(1).setCellValue(getIntermitence(m_actionOnDemand.group_directgroup_stateIntermitence));

                            List<Integer> listDetectors = getListLogicalDetectors(m_actionOnDemand.cancellationMask);

                            clearDetectors(sheetGrupoTraficoDirecto, firstrowdetectordata);
                            markDetectors(sheetGrupoTraficoDirecto, firstrowdetectordata, listDetectors);
                        }
                    } else {
                        workbook.removeSheetAt(workbook.getSheetIndex("AccionGrupoDirectoGrupoTrafico"));
                    }

                    ////PRIORIDAD BUS
                    if (mapActionsOnDemandByType.containsKey(10)) {

                        // Bus priority blocks span rows 2 to 16 and have no cancel-at-beginning
                        // field; the detector base is firstdata + 7.
                        XSSFSheet sheetPrioridadBus
                                = workbook.getSheet("AccionPrioridadBus");
                        //Set parameters printer
                        printSetupConfig(sheetPrioridadBus, false);

                        List<M_ActionOnDemand> listAccionesPrioridadBus = mapActionsOnDemandByType.get(10);
                        int firstdata = 2;
                        for (int i = 0; i < listAccionesPrioridadBus.size(); i++) {
                            int firstrowdetectordata = 9;
                            M_ActionOnDemand m_actionOnDemand = listAccionesPrioridadBus.get(i);
                            if (i > 0) {
                                firstdata = sheetPrioridadBus.getLastRowNum() + 2;
                                // With last row L the block starts at L + 2 and its detectors at L
                                // + 9, seven rows below the start.
                                firstrowdetectordata = sheetPrioridadBus.getLastRowNum() + firstrowdetectordata;
                                //Duplicate and copy
                                sheetPrioridadBus.copyRows(2, 16, firstdata, new CellCopyPolicy().createBuilder().mergedRegions(true).cellValue(true).build());
                            }
                            //Setting values
                            sheetPrioridadBus.getRow(firstdata + 1).getCell(1).setCellValue(m_actionOnDemand.number);
                            sheetPrioridadBus.getRow(firstdata + 2).getCell(1).setCellValue(m_actionOnDemand.demand);
                            sheetPrioridadBus.getRow(firstdata + 3).getCell(1).setCellValue(getActionNameType(m_actionOnDemand.actionType));
                            sheetPrioridadBus.getRow(firstdata + 4).getCell(1).setCellValue(m_actionOnDemand.buspriority_phase);
                            sheetPrioridadBus.getRow(firstdata + 5).getCell(1).setCellValue(m_actionOnDemand.buspriority_plan);
                            // The minimum time is written as stored, with no conversion.
                            sheetPrioridadBus.getRow(firstdata + 6).getCell(1).setCellValue(m_actionOnDemand.buspriority_minimumTime);

                            List<Integer> listDetectors = getListLogicalDetectors(m_actionOnDemand.cancellationMask);

                            clearDetectors(sheetPrioridadBus, firstrowdetectordata);
                            markDetectors(sheetPrioridadBus, firstrowdetectordata, listDetectors);
                        }
                    } else {
                        workbook.removeSheetAt(workbook.getSheetIndex("AccionPrioridadBus"));
                    }

                    ////Selección de Plan
                    if (mapActionsOnDemandByType.containsKey(21)) {

                        // Plan selection uses the 14-row layout, with the target plan and its
                        // cancel-at-beginning flag as type fields.
                        XSSFSheet sheetSeleccionPlan
                                = workbook.getSheet("AccionSeleccionPlan");
                        //Set parameters printer
                        printSetupConfig(sheetSeleccionPlan, false);

                        List<M_ActionOnDemand> listAccionesSeleccionPlan = mapActionsOnDemandByType.get(21);
                        int firstdata = 2;
                        for (int i = 0; i < listAccionesSeleccionPlan.size(); i++) {
                            int firstrowdetectordata = 8;
                            M_ActionOnDemand m_actionOnDemand = listAccionesSeleccionPlan.get(i);
                            if (i > 0) {
                                firstdata = sheetSeleccionPlan.getLastRowNum() + 2;
                                firstrowdetectordata = sheetSeleccionPlan.getLastRowNum() + firstrowdetectordata;
                                //Duplicate and copy
                                sheetSeleccionPlan.copyRows(2, 15, firstdata, new CellCopyPolicy().createBuilder().mergedRegions(true).cellValue(true).build());
                            }
                            //Setting values
                            sheetSeleccionPlan.getRow(firstdata + 1).getCell(1).setCellValue(m_actionOnDemand.number);
                            sheetSeleccionPlan.getRow(firstdata + 2).getCell(1).setCellValue(m_actionOnDemand.demand);
                            sheetSeleccionPlan.getRow(firstdata + 3).getCell(1).setCellValue(getActionNameType(m_actionOnDemand.actionType));
                            sheetSeleccionPlan.getRow(firstdata + 4).getCell(1).setCellValue(m_actionOnDemand.planselection_plan);
                            sheetSeleccionPlan.getRow(firstdata + 5).getCell(1).setCellValue(getCancelAtTheBeginning(m_actionOnDemand.planselection_cancelAtBeginning));

                            List<Integer> listDetectors = getListLogicalDetectors(m_actionOnDemand.cancellationMask);

                            clearDetectors(sheetSeleccionPlan, firstrowdetectordata);
                            markDetectors(sheetSeleccionPlan, firstrowdetectordata, listDetectors);
                        }
                    } else {
                        workbook.removeSheetAt(workbook.getSheetIndex("AccionSeleccionPlan"));
                    }

                    ////Selección de Demanda Especial
                    if (mapActionsOnDemandByType.containsKey(22)) {

                        // Special demand selection uses the 14-row layout and writes its demand
                        // and time as raw values.
                        XSSFSheet sheetSeleccionDemandaEspecial
                                = workbook.getSheet("AccionSeleccionDemandaEspecial");
                        //Set parameters printer
                        printSetupConfig(sheetSeleccionDemandaEspecial, false);

                        List<M_ActionOnDemand> listAccionesSeleccionDemandaEspecial = mapActionsOnDemandByType.get(22);
                        int firstdata = 2;
                        for (int i = 0; i < listAccionesSeleccionDemandaEspecial.size(); i++) {
                            int firstrowdetectordata = 8;
                            M_ActionOnDemand m_actionOnDemand = listAccionesSeleccionDemandaEspecial.get(i);
                            if (i > 0) {
                                firstdata = sheetSeleccionDemandaEspecial.getLastRowNum() + 2;
                                firstrowdetectordata = sheetSeleccionDemandaEspecial.getLastRowNum() + firstrowdetectordata;
                                //Duplicate and copy
                                sheetSeleccionDemandaEspecial.copyRows(2, 15, firstdata, new CellCopyPolicy().createBuilder().mergedRegions(true).cellValue(true).build());
                            }
                            //Setting values
                            sheetSeleccionDemandaEspecial.getRow(firstdata + 1).getCell(1).setCellValue(m_actionOnDemand.number);
                            sheetSeleccionDemandaEspecial.getRow(firstdata + 2).getCell(1).setCellValue(m_actionOnDemand.demand);
                            sheetSeleccionDemandaEspecial.getRow(firstdata + 3).getCell(1).setCellValue(getActionNameType(m_actionOnDemand.actionType));
                            sheetSeleccionDemandaEspecial.getRow(firstdata + 4).getCell(1).setCellValue(m_actionOnDemand.specialdemandselection_demand);
                            sheetSeleccionDemandaEspecial.getRow(firstdata + 5).getCell(1).setCellValue(m_actionOnDemand.specialdemandselection_time);

                            List<Integer> listDetectors = getListLogicalDetectors(m_actionOnDemand.cancellationMask);

                            clearDetectors(sheetSeleccionDemandaEspecial, firstrowdetectordata);
                            markDetectors(sheetSeleccionDemandaEspecial, firstrowdetectordata, listDetectors);
                        }
                    } else {
                        workbook.removeSheetAt(workbook.getSheetIndex("AccionSeleccionDemandaEspecial"));
                    }

                    ////Acción sin tipo
                    if (mapActionsOnDemandByType.containsKey(5)) {

                        // Type 5 actions carry only the common fields, so the block is rows 2 to
                        // 13 and the detector base is firstdata + 4; their type label is a plain
                        // dash.
                        XSSFSheet sheetAcctionSinTipo
                                = workbook.getSheet("AccionSinTipo");
                        //Set parameters printer
                        printSetupConfig(sheetAcctionSinTipo, false);

                        List<M_ActionOnDemand> listAccionesSinTipo = mapActionsOnDemandByType.get(5);
                        int firstdata = 2;
                        for (int i = 0; i < listAccionesSinTipo.size(); i++) {
                            int firstrowdetectordata = 6;
                            M_ActionOnDemand m_actionOnDemand = listAccionesSinTipo.get(i);
                            if (i > 0) {
                                firstdata = sheetAcctionSinTipo.getLastRowNum() + 2;
                                // With last row L the block starts at L + 2 and its detectors at L
                                // + 6, four rows below the start.
                                firstrowdetectordata = sheetAcctionSinTipo.getLastRowNum() + firstrowdetectordata;
                                //Duplicate and copy
                                sheetAcctionSinTipo.copyRows(2, 13, firstdata, new CellCopyPolicy().createBuilder().mergedRegions(true).cellValue(true).build());
                            }
                            //Setting values
                            sheetAcctionSinTipo.getRow(firstdata + 1).getCell(1).setCellValue(m_actionOnDemand.number);
                            sheetAcctionSinTipo.getRow(firstdata + 2).getCell(1).setCellValue(m_actionOnDemand.demand);
                            sheetAcctionSinTipo.getRow(firstdata + 3).getCell(1).setCellValue(getActionNameType(m_actionOnDemand.actionType));

                            List<Integer> listDetectors = getListLogicalDetectors(m_actionOnDemand.cancellationMask);

                            clearDetectors(sheetAcctionSinTipo, firstrowdetectordata);
                            markDetectors(sheetAcctionSinTipo, firstrowdetectordata, listDetectors);
                        }
                    } else {
                        workbook.removeSheetAt(workbook.getSheetIndex("AccionSinTipo"));
                    }

                } else {
                    // Each removal looks its sheet up by name again, because sheet indexes shift
                    // after every removal.
                    workbook.removeSheetAt(workbook.getSheetIndex("AccionAsignacionFase"));
                    workbook.removeSheetAt(workbook.getSheetIndex("AccionExtensionFase"));
                    workbook.removeSheetAt(workbook.getSheetIndex("AccionActivacionGrupoDirecto"));
                    workbook.removeSheetAt(workbook.getSheetIndex("AccionAlarma"));
                    workbook.removeSheetAt(workbook.getSheetIndex("AccionGrupoDirectoGrupoTrafico"));
                    workbook.removeSheetAt(workbook.getSheetIndex("AccionPrioridadBus"));
                    workbook.removeSheetAt(workbook.getSheetIndex("AccionSeleccionPlan"));
                    workbook.removeSheetAt(workbook.getSheetIndex("AccionSeleccionDemandaEspecial"));
                    workbook.removeSheetAt(workbook.getSheetIndex("AccionSinTipo"));
                }
            }
        } catch (Exception e) {

        }
    }

    //PUESTA EN MARCHA
    private void operationSubctlStartup(XSSFSheet sheetSubctlStartup, DeviceConfiguration deviceConfiguration, int idSubController) throws Exception {

        // Renders the startup phase sequence, taken from the subcontroller's startup.lPhase, onto
        // the Puesta en marcha sheet with the same anchor as the other image sheets. If the
        // subcontroller has no startup data, the exception is caught and the sheet keeps its
        // template content.
        try {
            if (deviceConfiguration != null) {
                M_ControllerConfiguration mControllerConfiguration
                        = (M_ControllerConfiguration) deviceConfiguration;
                // The subcontroller is looked up twice with the same index, once to pass to the
                // renderer and once to read its startup phase list.
                BufferedImage imagePhasesStartup = Images.getImageStartupPhases(configuration, configuration.getSubcontroller(idSubController + 1), (configuration.getSubcontroller(idSubController + 1)).startup.lPhase, 1920, 1080);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ImageIO.write(imagePhasesStartup, "png", bos);
                byte[] data = bos.toByteArray();

                XSSFDrawing drawing = sheetSubctlStartup.createDrawingPatriarch();
                if (data.length > 0) {
                    // anchor defines size and position of the image in the worksheet
                    XSSFClientAnchor anchor = new XSSFClientAnchor(Units.pixelToEMU(2), 0, 0, 0, 0, 2, 9, 32);
                    anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_AND_RESIZE);
                    XSSFPicture picture = drawing.createPicture(anchor, workbook.addPicture(data, XSSFWorkbook.PICTURE_TYPE_PNG));
                    borderPicture(picture);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Label for the alarm cancellation flag: true gives "Cancel", false gives "Retain", both
     * localized.
     */
    private String getCancelAlarm(boolean boleano) {

        if (boleano) {
            return Shared.getMessage(language, "Cancel");
        }
        return Shared.getMessage(language, "Retain");
    }

    /**
     * Label for the cancel-at-beginning flags of several action types.
     */
    private String getCancelAtTheBeginning(boolean boleano) {

        if (boleano) {
            return Shared.getMessage(language, "At the beginning");
        }
        return Shared.getMessage(language, "At the end");
    }

    /**
     * Maps a light-state code to its localized label; codes outside 0 to 3 return the empty
     * string, so the cell shows blank.
     */
    private String getActionsState(int typeCode) {

        String strTypeCode = "";

        switch (typeCode) {
            case 0:
                strTypeCode = Shared.getMessage(language, "Off");
                break;
            case 1:
                strTypeCode = Shared.getMessage(language, "On");
                break;
            case 2:
                strTypeCode = Shared.getMessage(language, "Fast");
                break;
            case 3:
                strTypeCode = Shared.getMessage(language, "Slow");
                break;
        }
        return strTypeCode;
    }

    /**
     * The type codes match the keys used to group the actions, so each block's type label agrees
     * with the sheet it is on. Code 5 returns an untranslated dash and unknown codes return an
     * empty string.
     */
    private String getActionNameType(int typeCode) {

        String strTypeCode = "";

        switch (typeCode) {
            case 0:
                strTypeCode = Shared.getMessage(language, "Phase assignment");
                break;
            case 1:
                strTypeCode = Shared.getMessage(language, "Phase extension");
                break;
            case 2:
                strTypeCode = Shared.getMessage(language, "Direct group activation");
                break;
            case 3:
                strTypeCode = Shared.getMessage(language, "Alarm");
                break;
            case 4:
                strTypeCode = Shared.getMessage(language, "Direct group with traffic group");
                break;
            case 5:
                strTypeCode = "-";
                break;
            case 10:
                strTypeCode = Shared.getMessage(language, "Bus priority");
                break;
            case 21:
                strTypeCode = Shared.getMessage(language, "Plan selection");
                break;
            case 22:
                strTypeCode = Shared.getMessage(language, "Special demand selection");
                break;
        }
        return strTypeCode;
    }

    /**
     * 0 gives "Normal" and 1 gives "Toggle"; any other code returns the empty string.
     */
    private String getIntermitence(int typeCode) {

        String strTypeCode = "";

        switch (typeCode) {
            case 0:
                strTypeCode = Shared.getMessage(language, "Normal");
                break;
            case 1:
                strTypeCode = Shared.getMessage(language, "Toggle");
                break;
        }
        return strTypeCode;
    }

    /**
     * true gives "Within phase", false gives "Out of phase".
     */
    private String getExecutionState(boolean boleano) {

        if (boleano) {
            return Shared.getMessage(language, "Within phase");
        }
        return Shared.getMessage(language, "Out of phase");
    }

    /**
     * Lists the mask's set bits as one-based detector numbers in a comma-terminated string; mask
     * 10, binary 1010, gives "2,4," and mask 0 gives an empty string.
     */
    private String getLogicalDetectors(int cancelationMask) {
        String maskCancelationBinario;
        StringBuilder strMaskCancelation = new StringBuilder();
        // Reversing the binary string puts bit 0 at index 0, so index i stands for detector i + 1.
        maskCancelationBinario = new StringBuffer(Integer.toBinaryString(cancelationMask)).reverse().toString();
        for (int i = 0; i < maskCancelationBinario.length(); i++) {
            if (maskCancelationBinario.charAt(i) == '1') {
                strMaskCancelation.append(i + 1);
                strMaskCancelation.append(",");
            }
        }
        return strMaskCancelation.toString();
    }

    /**
     * Same bit scan, returning numbers: mask 10 is 1010, reversed 0101, and the '1' characters at
     * indexes 1 and 3 give detectors 2 and 4. Mask 0 gives "0" with no '1', so the list is empty
     * and no detector is marked.
     */
    private List<Integer> getListLogicalDetectors(int cancelationMask) {
        String maskCancelationBinario;
        List<Integer> listLogicalDetectors = new ArrayList<>();
        maskCancelationBinario = new StringBuffer(Integer.toBinaryString(cancelationMask)).reverse().toString();
        for (int i = 0; i < maskCancelationBinario.length(); i++) {
            if (maskCancelationBinario.charAt(i) == '1') {
                listLogicalDetectors.add(i + 1);
            }
        }
        return listLogicalDetectors;
    }

    /**
     * Returns the fill style for one cell of the two-cell colour sample, pos 1 for the upper cell
     * and pos 2 for the lower. Styles are cached per position and colour code, so each code's
     * style is created once in the workbook. A pos other than 1 or 2 builds a style with border
     * colours only, no fill, and stores it in neither cache.
     */
    private XSSFCellStyle getCellStyleColorByColor(int color, int pos) {

        if (pos == 2 && colorsMapB.containsKey(color)) {
            return (XSSFCellStyle) colorsMapB.get(color);
        } else if (pos == 1 && colorsMapA.containsKey(color)) {
            return (XSSFCellStyle) colorsMapA.get(color);
        }

        // White is the default for all three colours; cases that do not set colorBackground keep
        // it white.
        Color colorA = java.awt.Color.WHITE;
        Color colorB = java.awt.Color.WHITE;
        Color colorBackground = java.awt.Color.WHITE;
        XSSFCellStyle styleCell = workbook.createCellStyle();
        // Black border colours are set on all four sides, but only the side chosen by pos is given
        // a visible line.
        styleCell.setBorderColor(XSSFCellBorder.BorderSide.TOP, new XSSFColor(java.awt.Color.BLACK));
        styleCell.setBorderColor(XSSFCellBorder.BorderSide.BOTTOM, new XSSFColor(java.awt.Color.BLACK));
        styleCell.setBorderColor(XSSFCellBorder.BorderSide.LEFT, new XSSFColor(java.awt.Color.BLACK));
        styleCell.setBorderColor(XSSFCellBorder.BorderSide.RIGHT, new XSSFColor(java.awt.Color.BLACK));

        // The upper cell gets only a top line and the lower cell only a bottom line, so the
        // stacked pair has lines above and below it and none between.
        if (pos == 1) {
            styleCell.setBorderTop(BorderStyle.THIN);
            styleCell.setBorderBottom(BorderStyle.NONE);
            styleCell.setBorderLeft(BorderStyle.NONE);
            styleCell.setBorderRight(BorderStyle.NONE);
        } else if (pos == 2) {
            styleCell.setBorderTop(BorderStyle.NONE);
            styleCell.setBorderBottom(BorderStyle.THIN);
            styleCell.setBorderLeft(BorderStyle.NONE);
            styleCell.setBorderRight(BorderStyle.NONE);
        }

        // A solid fill paints only the foreground colour; the banded patterns mix the foreground
        // with colorBackground.
        FillPatternType fillPatternA = FillPatternType.SOLID_FOREGROUND;
        FillPatternType fillPatternB = FillPatternType.SOLID_FOREGROUND;

        // The code picks colour and pattern for each half. For example, 6 gives a solid green
        // upper cell and a lower cell with yellow thick vertical bands over white, and 8 gives
        // solid red above solid yellow. Codes 12 to 16 are plain white, and any code outside 0 to
        // 23 shows solid magenta in both cells.
        switch (color) {
            case 0:
                colorA = java.awt.Color.lightGray;
                colorB = java.awt.Color.lightGray;
                fillPatternA = FillPatternType.SOLID_FOREGROUND;
                fillPatternB = FillPatternType.SOLID_FOREGROUND;
                break;
            case 1:
                colorA = java.awt.Color.green;
                colorB = java.awt.Color.green;
                fillPatternA = FillPatternType.SOLID_FOREGROUND;
                fillPatternB = FillPatternType.SOLID_FOREGROUND;
                break;
            case 2:
                colorA = java.awt.Color.yellow;
                colorB = java.awt.Color.yellow;
                fillPatternA = FillPatternType.SOLID_FOREGROUND;
                fillPatternB = FillPatternType.SOLID_FOREGROUND;
                break;
            case 3:
                colorA = java.awt.Color.red;
                colorB = java.awt.Color.red;
                fillPatternA = FillPatternType.SOLID_FOREGROUND;
                fillPatternB = FillPatternType.SOLID_FOREGROUND;
                break;
            case 4:
                colorA = java.awt.Color.green;
                colorB = java.awt.Color.green;
                colorBackground = java.awt.Color.white;
                fillPatternA = FillPatternType.THIN_VERT_BANDS;
                fillPatternB = FillPatternType.THIN_VERT_BANDS;
                break;
            case 5:
                colorA = java.awt.Color.yellow;
                colorB = java.awt.Color.yellow;
                colorBackground = java.awt.Color.white;
                fillPatternA = FillPatternType.THIN_VERT_BANDS;
                fillPatternB = FillPatternType.THIN_VERT_BANDS;
                break;
            case 6:
                colorA = java.awt.Color.green;
                fillPatternA = FillPatternType.SOLID_FOREGROUND;
                colorBackground = java.awt.Color.white;
                colorB = java.awt.Color.yellow;
                fillPatternB = FillPatternType.THICK_VERT_BANDS;
                break;
            case 7:
                colorA = java.awt.Color.green;
                fillPatternA = FillPatternType.SOLID_FOREGROUND;
                colorBackground = java.awt.Color.white;
                colorB = java.awt.Color.red;
                fillPatternB = FillPatternType.THIN_VERT_BANDS;
                break;
            case 8:
                colorA = java.awt.Color.red;
                fillPatternA = FillPatternType.SOLID_FOREGROUND;
                colorB = java.awt.Color.yellow;
                fillPatternB = FillPatternType.SOLID_FOREGROUND;
                break;
            case 9:
                colorA = java.awt.Color.green;
                fillPatternA = FillPatternType.SOLID_FOREGROUND;
                colorB = java.awt.Color.yellow;
                fillPatternB = FillPatternType.THIN_VERT_BANDS;
                break;
            case 10:
                colorA = java.awt.Color.green;
                fillPatternA = FillPatternType.THICK_VERT_BANDS;
                colorBackground = java.awt.Color.white;
                colorB = java.awt.Color.yellow;
                fillPatternB = FillPatternType.THIN_VERT_BANDS;
                break;
            case 11:
                colorA = java.awt.Color.red;
                fillPatternA = FillPatternType.SOLID_FOREGROUND;
                colorBackground = java.awt.Color.white;
                colorB = java.awt.Color.yellow;
                fillPatternB = FillPatternType.THIN_VERT_BANDS;
                break;
            case 12:
                colorA = java.awt.Color.white;
                colorB = java.awt.Color.white;
                fillPatternA = FillPatternType.SOLID_FOREGROUND;
                fillPatternB = FillPatternType.SOLID_FOREGROUND;
                break;
            case 13:
                colorA = java.awt.Color.white;
                colorB = java.awt.Color.white;
                fillPatternA = FillPatternType.SOLID_FOREGROUND;
                fillPatternB = FillPatternType.SOLID_FOREGROUND;
                break;
            case 14:
                colorA = java.awt.Color.white;
                colorB = java.awt.Color.white;
                fillPatternA = FillPatternType.SOLID_FOREGROUND;
                fillPatternB = FillPatternType.SOLID_FOREGROUND;
                break;
            case 15:
                colorA = java.awt.Color.white;
                colorB = java.awt.Color.white;
                fillPatternA = FillPatternType.SOLID_FOREGROUND;
                fillPatternB = FillPatternType.SOLID_FOREGROUND;
                break;
            case 16:
                colorA = java.awt.Color.white;
                colorB = java.awt.Color.white;
                fillPatternA = FillPatternType.SOLID_FOREGROUND;
                fillPatternB = FillPatternType.SOLID_FOREGROUND;
                break;
            case 17:
                colorA = java.awt.Color.green;
                colorB = java.awt.Color.green;
                colorBackground = java.awt.Color.white;
                fillPatternA = FillPatternType.THIN_VERT_BANDS;
                fillPatternB = FillPatternType.THIN_VERT_BANDS;
                break;
            case 18:
                colorA = java.awt.Color.red;
                colorB = java.awt.Color.red;
                colorBackground = java.awt.Color.white;
                fillPatternA = FillPatternType.THIN_VERT_BANDS;
                fillPatternB = FillPatternType.THIN_VERT_BANDS;
                break;
            case 19:
                colorA = java.awt.Color.red;
                // Here both cells mix red bands with a yellow background instead of white.
                fillPatternA = FillPatternType.THIN_VERT_BANDS;
                colorB = java.awt.Color.red;
                colorBackground = java.awt.Color.yellow;
                fillPatternB = FillPatternType.THIN_VERT_BANDS;
                break;
            case 20:
                colorA = java.awt.Color.red;
                fillPatternA = FillPatternType.THICK_VERT_BANDS;
                colorBackground = java.awt.Color.white;
                colorB = java.awt.Color.yellow;
                fillPatternB = FillPatternType.THIN_VERT_BANDS;
                break;
            case 21:
                colorA = java.awt.Color.green;
                fillPatternA = FillPatternType.THIN_VERT_BANDS;
                colorBackground = java.awt.Color.yellow;
                colorB = java.awt.Color.green;
                fillPatternB = FillPatternType.THIN_VERT_BANDS;
                break;
            case 22:
                colorA = java.awt.Color.green;
                fillPatternA = FillPatternType.SOLID_FOREGROUND;
                colorB = java.awt.Color.red;
                fillPatternB = FillPatternType.THIN_VERT_BANDS;
                colorBackground = java.awt.Color.yellow;
                break;
            case 23:
                colorA = java.awt.Color.green;
                fillPatternA = FillPatternType.SOLID_FOREGROUND;
                colorB = java.awt.Color.yellow;
                fillPatternB = FillPatternType.SOLID_FOREGROUND;
                break;
            default:
                colorA = java.awt.Color.magenta;
                fillPatternA = FillPatternType.SOLID_FOREGROUND;
                colorB = java.awt.Color.magenta;
                fillPatternB = FillPatternType.SOLID_FOREGROUND;
                break;
        }

        // XSSFColor wraps the AWT colours as RGB values for the style.
        XSSFColor colorSelectA = new XSSFColor(colorA);
        XSSFColor colorSelectB = new XSSFColor(colorB);
        XSSFColor colorSelectBackground = new XSSFColor(colorBackground);

        // Only the half that matches pos is applied and cached, so filling both maps for a code
        // takes two calls, one per position.
        if (pos == 2) {
            styleCell.setFillForegroundColor(colorSelectB);
            styleCell.setFillBackgroundColor(colorSelectBackground);
            styleCell.setFillPattern(fillPatternB);
            // Stored under the colour code, so the next call with the same code and pos returns
            // this object from the cache check at the top.
            colorsMapB.put(color, styleCell);
        } else if (pos == 1) {
            styleCell.setFillForegroundColor(colorSelectA);
            styleCell.setFillBackgroundColor(colorSelectBackground);
            styleCell.setFillPattern(fillPatternA);
            styleCell.setFillForegroundColor(colorSelectA);
            colorsMapA.put(color, styleCell);
        }

        return styleCell;
    }

    /**
     * Fits the sheet onto exactly one A4 page in width and height, scaling it down if needed; the
     * flag selects landscape for image sheets and portrait for action sheets.
     */
    private void printSetupConfig(XSSFSheet xssfsheet, boolean printLandScape) {
        xssfsheet.setFitToPage(true);
        xssfsheet.getPrintSetup().setLandscape(printLandScape);
        xssfsheet.getPrintSetup().setFitWidth((short) 1);
        xssfsheet.getPrintSetup().setFitHeight((short) 1);
        xssfsheet.getPrintSetup().setPaperSize(PaperSize.A4_PAPER);
    }

    /**
     * Gives each inserted picture a black outline of width 1.0 with line style 0.
     */
    private void borderPicture(XSSFPicture xssfpicture) {
        xssfpicture.setLineStyle(0);
        xssfpicture.setLineStyleColor(0, 0, 0);
        xssfpicture.setLineWidth(1.0);

    }

    /**
     * Blanks the 21 detector cells of one grid, the same cells markDetectors may fill, so a copied
     * block starts without the previous block's marks.
     */
    private void clearDetectors(XSSFSheet xssfsheet, int firstrowdetectordata) {
        // Detectors 1 to 21 are laid out in three columns of seven: 1 to 7 in column 2, 8 to 14 in
        // column 5, and 15 to 21 in column 7.
        for (int dtr = 1; dtr < 22; dtr++) {
            int colDetectorSelect = 0;
            int rowDetectorSelect = 0;
            int detectorActivo = 0;
            detectorActivo = dtr;

            if (detectorActivo < 8) {
                //Columna 2
                colDetectorSelect = 2;
                // The remainder places each detector on rows 1 to 7 below the base; a remainder of
                // 0 means the seventh of its group, so detector 7 goes to base + 7 and detector 8
                // to base + 1 of the next column.
                int resto = detectorActivo % 7;
                if (resto == 0) {
                    resto = 7;
                }
                rowDetectorSelect = (firstrowdetectordata) + (resto);

            } else if (detectorActivo >= 8 && detectorActivo < 15) {
                //Columna 5
                colDetectorSelect = 5;
                int resto = detectorActivo % 7;
                if (resto == 0) {
                    resto = 7;
                }
                rowDetectorSelect = (firstrowdetectordata) + (resto);

            } else if (detectorActivo >= 15 && detectorActivo < 22) {
                //Columna 7
                colDetectorSelect = 7;
                int resto = detectorActivo % 7;
                if (resto == 0) {
                    resto = 7;
                }
                rowDetectorSelect = (firstrowdetectordata) + (resto);
            }
            // Writing an empty string keeps the cell and its style but replaces any earlier mark.
            xssfsheet.getRow(rowDetectorSelect).getCell(colDetectorSelect).setCellValue("");
        }
    }

    /**
     * Writes the localized "Clear" text into the cell of each listed detector, using the same
     * column and row mapping as clearDetectors. With base 8, detector 9 goes to column 5, row 10,
     * and detector 14 to column 5, row 15.
     */
    private void markDetectors(XSSFSheet xssfsheet, int firstrowdetectordata, List<Integer> listDetectors) {
        for (int d = 0; d < listDetectors.size(); d++) {
            int colDetectorSelect = 0;
            int rowDetectorSelect = 0;
            int detectorActivo = 0;
            detectorActivo = listDetectors.get(d);

            if (detectorActivo < 8) {
                //Columna 2
                colDetectorSelect = 2;
                int resto = detectorActivo % 7;
                if (resto == 0) {
                    resto = 7;
                }
                rowDetectorSelect = (firstrowdetectordata) + (resto);

            } else if (detectorActivo >= 8 && detectorActivo < 15) {
                //Columna 5
                colDetectorSelect = 5;
                int resto = detectorActivo % 7;
                if (resto == 0) {
                    resto = 7;
                }
                rowDetectorSelect = (firstrowdetectordata) + (resto);

            } else if (detectorActivo >= 15 && detectorActivo < 22) {
                //Columna 7
                colDetectorSelect = 7;
                int resto = detectorActivo % 7;
                if (resto == 0) {
                    resto = 7;
                }
                rowDetectorSelect = (firstrowdetectordata) + (resto);
            }

            // A detector listed twice just writes the same cell twice.
            xssfsheet.getRow(rowDetectorSelect).getCell(colDetectorSelect).setCellValue(Shared.getMessage(language, "Clear"));
        }
    }
}
