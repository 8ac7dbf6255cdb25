/*
 * Round-trips one sample controller configuration through three forms and compares each result
 * with the original using Serialization.equals: the .tbl bytes, a serialized .teddy file, and a
 * stream of table messages built table by table. Every test starts from the same fixture built by
 * configuration(), and add() appends a writer's byte list to an output stream. readerBranches
 * feeds the reader a stream with controller tables only, then truncated, malformed, incomplete and
 * non-table input, and expects an exception in each failing case. Files are written to a JUnit
 * temporary folder.
 */
package sytetec.applications.teddy.trafficlight.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_ConflictiveTransition;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Emergency;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Link;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Phase;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Plan;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_SpecialDemand;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_SpecialPhase;
import art.library.model.devices.colors.controller.M.configuration.M_Demand;
import art.library.model.devices.colors.controller.M.configuration.M_PhysicalDetectorStrategical;
import art.library.model.devices.colors.controller.M.configuration.M_PhysicalDetectorTactical;
import art.library.model.devices.colors.controller.M.configuration.M_SpecialDay;
import art.library.model.devices.colors.controller.M.configuration.M_TimeTable;
import art.library.model.devices.colors.controller.M.tables.M_ControllerReader;
import art.library.model.devices.colors.controller.M.tables.M_ControllerWriter;
import art.library.model.devices.colors.controller.M.tables.M_TableWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * .tbl and .teddy files as TeddyConfigurationPanel and PanelStatusConfiguration save and load them,
 * and the controller tables they rest on.
 */
public class ConfigurationFilesTest
{
    /**
     * JUnit injects a fresh temporary directory for each test and deletes it afterwards, so the
     * file names used below cannot collide between tests.
     */
    @TempDir
    Path folder;

    @Test
    public void tblFileComesBackUnchanged() throws Exception
    {
        M_ControllerConfiguration configuration = configuration();
        // A non-empty code here lets the test show that the reader does not bring it back.
        configuration.propietary.configurationCode = "4321";

        // save(true): the bytes of getTblInformation; load(): M_ControllerReader.load(file)
        File file = folder.resolve("crossing.tbl").toFile();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(configuration.getTblInformation());
        }
        // The static load(File) reads the bytes written just above as table messages.
        M_ControllerConfiguration loaded = M_ControllerReader.load(file);

        // The recording password is in no table; the upload copies it back from the panel.
        assertEquals("", loaded.propietary.configurationCode);
        // The code is put back by hand so that the deep comparison covers only what the tables
        // actually carry.
        loaded.propietary.configurationCode = "4321";
        assertTrue(Serialization.equals(configuration, loaded));
    }

    @Test
    public void teddyFileComesBackUnchanged() throws Exception
    {
        M_ControllerConfiguration configuration = configuration();

        File file = folder.resolve("crossing.teddy").toFile();
        // The configuration passes through M_ControllerReader.load before it is serialized, and
        // the file must still deserialize to something equal to the untouched fixture.
        Serialization.serialize(M_ControllerReader.load(configuration), file);

        // The same load(File) that reads .tbl bytes must accept the serialized form, since only
        // input that is neither JSON nor tables is expected to fail in readerBranches.
        assertTrue(Serialization.equals(configuration, M_ControllerReader.load(file)));
    }

    @Test
    public void tablesAsSentAreReadBackInAnyOrder() throws Exception
    {
        M_ControllerConfiguration configuration = configuration();

        // writeAllTables for a version 2 controller: no tables 71-74; 70 between 18 and 19; then
        // empty tables for subcontrollers 3 and 4
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // The fourteen controller-wide table codes, in the order they are sent.
        for (int code : new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 65, 66, 67, 68, 69}) {
            add(sent, M_ControllerWriter.getTableController(configuration, code));
        }
        for (M_SubcontrollerConfiguration subcontroller : configuration.lsubcontroller) {
            // Per subcontroller: tables 15 to 28, with 70 slotted between 18 and 19.
            for (int code : new int[] {15, 16, 17, 18, 70, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28}) {
                List<Byte> unit = M_ControllerWriter.getTableSubcontroller(configuration, subcontroller, code);
                // writeTableMessage sends element 1 as the address
                assertEquals((byte) (0x80 | subcontroller.number), unit.get(1));
                // Subcontroller units are only appended after their address byte has been checked.
                add(sent, unit);
            }
        }
        // Addresses 3 and 4 get tables 15 to 28 with an empty body, written byte by byte: STX,
        // address, table code, EOB12 and ETX.
        for (int address = 3; address <= 4; address++) {
            for (int code = 15; code <= 28; code++) {
                M_TableWriter writer = new M_TableWriter();
                writer.STX();
                writer.write(address);
                writer.write(code);
                writer.EOB12();
                writer.ETX();
                sent.write(writer.toByteArray());
            }
        }
        // The reader must accept this hand-built mix of full and empty tables and rebuild the
        // configuration from it.
        M_ControllerConfiguration loaded = new M_ControllerReader().load(sent.toByteArray());

        // The version 3 tables are absent, so their fields keep the values of a new configuration.
        assertEquals(0, loaded.llampProfiles.size());
        assertEquals(0, loaded.lioCards.size());
        assertEquals(0, loaded.ltrafficGroup.get(0).greenLampProfile);
        // Fields the missing tables could not carry are copied from the original, so the final
        // equality checks everything else. safetyGeneral is copied too, and the fixture sets its
        // autoRestartTime to 30.
        loaded.llampProfiles = configuration.llampProfiles;
        loaded.lioCards = configuration.lioCards;
        loaded.safetyGeneral = configuration.safetyGeneral;
        for (int i = 0; i < loaded.ltrafficGroup.size(); i++) {
            loaded.ltrafficGroup.get(i).greenLampProfile = configuration.ltrafficGroup.get(i).greenLampProfile;
        }
        assertTrue(Serialization.equals(configuration, loaded));
    }

    @Test
    public void readerBranches() throws Exception
    {
        M_ControllerConfiguration configuration = configuration();
        // The full .tbl bytes are reused for the truncated case and as the valid prefix of the
        // broken case.
        byte[] tables = configuration.getTblInformation();

        // Controller tables alone: no subcontroller, and neither 70 nor 71-74 is required
        ByteArrayOutputStream controller = new ByteArrayOutputStream();
        // The same fourteen controller codes as in the previous test, with no subcontroller tables
        // after them.
        for (int code : new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 65, 66, 67, 68, 69}) {
            add(controller, M_ControllerWriter.getTableController(configuration, code));
        }
        M_ControllerConfiguration loaded = M_ControllerReader.load(controller.toByteArray());
        // A stream without subcontroller tables yields an empty subcontroller list rather than an
        // error.
        assertEquals(0, loaded.lsubcontroller.size());
        // Only the demands are compared, as one sample of the controller-wide tables.
        assertTrue(Serialization.equals(configuration.ldemand, loaded.ldemand));

        // Cut short: the last unit has no ETX
        assertThrows(Exception.class, () -> M_ControllerReader.load(Arrays.copyOf(tables, tables.length - 1)));
        // A table whose body lacks its last separator
        List<Byte> days = M_ControllerWriter.getTableController(configuration, 6);
        // Removes the third byte from the end of table 6's unit, which the comment above names as
        // the body's last separator. The unit is then appended after the complete table bytes, so
        // only the damaged unit can cause the failure.
        days.remove(days.size() - 3);
        ByteArrayOutputStream broken = new ByteArrayOutputStream();
        broken.write(tables);
        add(broken, days);
        assertThrows(Exception.class, () -> M_ControllerReader.load(broken.toByteArray()));
        // A required table missing
        ByteArrayOutputStream missing = new ByteArrayOutputStream();
        // Table 1 alone leaves the other required controller tables missing.
        add(missing, M_ControllerWriter.getTableController(configuration, 1));
        assertThrows(Exception.class, () -> M_ControllerReader.load(missing.toByteArray()));
        // Neither JSON nor tables
        File file = folder.resolve("other.tbl").toFile();
        // Plain text written to a .tbl file must be rejected rather than read as an empty
        // configuration.
        Files.write(file.toPath(), "not a table".getBytes());
        assertThrows(Exception.class, () -> M_ControllerReader.load(file));
    }

    /**
     * Each Byte is unboxed and passed to write(int), which stores its low eight bits, so negative
     * byte values come through unchanged.
     */
    private static void add(ByteArrayOutputStream bos, List<Byte> unit)
    {
        for (Byte b : unit) bos.write(b);
    }

    /**
     * Two subcontrollers, with groups, detectors, demands, special days, phases, structures, plans and
     * the rest.
     */
    private static M_ControllerConfiguration configuration()
    {
        // Many fields get nonzero values so that a field the writer or reader drops or misreads
        // makes the deep comparisons fail.
        M_ControllerConfiguration configuration = new M_ControllerConfiguration();
        configuration.propietary.controllerNumber = "000123";
        configuration.propietary.serialSettings = "9600,8,N,1";
        configuration.propietary.frequency = 1;
        configuration.propietary.lampSupervision = true;
        configuration.propietary.classificationSpeeds = new int[] {50, 90};
        configuration.propietary.buttonGuard[1] = 248;
        configuration.propietary.synchronizationInput[0] = 501;
        configuration.propietary.programmedAlarms[6] = 67;
        configuration.intermitences.fastON = 4;
        configuration.operationMode.plans = 2;
        configuration.alarmsManagement.programmed[3] = 31;
        configuration.safetyGeneral.autoRestartTime = 30;

        // Five traffic groups; group 0 is marked incompatible with groups 2 and 4.
        for (int i = 0; i < 5; i++) configuration.addTrafficGroup();
        configuration.ltrafficGroup.get(0).type = 2;
        configuration.ltrafficGroup.get(0).lincompatibility.addAll(Arrays.asList(2, 4));
        configuration.ltrafficGroup.get(1).lamps.totalLampsRed = 6;
        configuration.ltrafficGroup.get(1).lampSupervision = true;
        // greenLampProfile is one of the fields the version 2 stream leaves out; the order test
        // copies it back for every group.
        configuration.ltrafficGroup.get(2).greenLampProfile = 2;
        configuration.addDirectGroup();
        configuration.ldirectGroup.get(0).lamps.checkYellow = true;
        configuration.addLampProfile();
        configuration.llampProfiles.get(0).maximumLoad = 1200;
        configuration.addIoCard();
        configuration.lioCards.get(0).faultMode = 2;

        // One strategic and one tactical physical detector, each numbered 1 and added directly to
        // their lists.
        M_PhysicalDetectorStrategical strategical = new M_PhysicalDetectorStrategical();
        strategical.number = 1;
        strategical.type = 1;
        strategical.loop_1_length = 2550;
        strategical.minutes_off_error = 1530;
        configuration.lstrategicalDetector.add(strategical);
        M_PhysicalDetectorTactical tactical = new M_PhysicalDetectorTactical();
        tactical.number = 1;
        tactical.input = 7;
        configuration.ltacticalDetector.add(tactical);
        configuration.addLogicalDetector();
        configuration.llogicalDetector.get(0).complement = true;
        configuration.llogicalDetector.get(0).phaseSubcontroller = 2;
        configuration.addDemand();
        configuration.addDemand();
        M_Demand demand = configuration.ldemand.get(1);
        // Demand 2 gets two C entries and one M entry, so the list-valued fields are not empty.
        demand.C.addAll(Arrays.asList(0x1fffff, 3));
        demand.M.add(0);
        demand.memoryActionMask = 5;
        M_SpecialDay christmas = new M_SpecialDay();
        christmas.day = 25;
        christmas.month = 12;
        christmas.weekday = 7;
        configuration.addSpecialDay(christmas);
        M_SpecialDay may = new M_SpecialDay();
        may.day = 1;
        may.month = 5;
        configuration.addSpecialDay(may);

        // Two subcontrollers; each one's traffic-group list, set here, fixes how many colours
        // every phase built below carries.
        configuration.addSubcontroller();
        configuration.addSubcontroller();
        configuration.lsubcontroller.get(0).updateTrafficGroups(1, 3);
        configuration.lsubcontroller.get(1).updateTrafficGroups(4, 2);
        for (M_SubcontrollerConfiguration subcontroller : configuration.lsubcontroller) {
            for (int number = 1; number <= 2; number++) {
                // Stable phases 1 and 2, with minimum times of 5 and 10.
                ALUVISA_Phase phase = phase(number, subcontroller.ltrafficGroup.size());
                phase.minimumTime = 5 * number;
                phase.extensionTime = 2;
                subcontroller.lphaseStable.add(phase);
            }
            // Structure 1 holds phases 1 and 2 and a single link from 1 to 2.
            ALUVISA_Plan structure = new ALUVISA_Plan();
            structure.number = 1;
            structure.lphase.add(phase(1, subcontroller.ltrafficGroup.size()));
            structure.lphase.add(phase(2, subcontroller.ltrafficGroup.size()));
            ALUVISA_Link link = new ALUVISA_Link();
            link.sourcePhase = 1;
            link.destinationPhase = 2;
            link.updateIntergreens(subcontroller, 3);
            structure.llink.add(link);
            subcontroller.listStructure.add(structure);
            // The plan created by addSytetecPlan is then set to structure 1 with an offset of 256.
            subcontroller.addSytetecPlan();
            ALUVISA_Plan plan = subcontroller.listPlan.get(0);
            plan.structure = 1;
            plan.offset = 256;
            plan.lphase.add(phase(1, subcontroller.ltrafficGroup.size()));
            ALUVISA_ConflictiveTransition conflictive = new ALUVISA_ConflictiveTransition();
            conflictive.destinationPlan = 1;
            conflictive.updateIntergreens(subcontroller, 2);
            subcontroller.addConflictiveTransition(conflictive);
            subcontroller.addSytetecEmergency();
            subcontroller.listEmergency.get(0).automaticInputTime2 = 120;
            // output is set to null, so the round trip has to reproduce a null there as well.
            subcontroller.listEmergency.get(0).output = null;
            subcontroller.addSpecialDemand();
            ALUVISA_SpecialDemand special = subcontroller.listSpecialDemands.get(0);
            special.addSpecialPhase(new ALUVISA_SpecialPhase());
            special.lphase.get(0).destinationPhase = 2;
            subcontroller.addAction();
            subcontroller.laction.get(0).actionType = 21;
            subcontroller.laction.get(0).cancellationMask = 0x100001;
            M_TimeTable timetable = new M_TimeTable();
            timetable.timestampStart = 957132000000L;
            timetable.operationMode = 3;
            timetable.plan = 1;
            subcontroller.ltimetable.add(timetable);
            subcontroller.startup.lPhase.add(phase(2, subcontroller.ltrafficGroup.size()));
        }
        return configuration;
    }

    /**
     * Builds a phase whose colour is 1 for the group at index number-1 and 3 for every other
     * group. For example, phase(2, 3) gives the colours [3, 1, 3] and a maximum time of 40.
     */
    private static ALUVISA_Phase phase(int number, int groups)
    {
        ALUVISA_Phase phase = new ALUVISA_Phase();
        phase.number = number;
        for (int i = 0; i < groups; i++) phase.lcolor.add(i == number - 1 ? 1 : 3);
        phase.maximumTime = 40;
        return phase;
    }
}
