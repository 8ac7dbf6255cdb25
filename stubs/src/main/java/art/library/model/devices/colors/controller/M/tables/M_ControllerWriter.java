// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
// M_ControllerConfiguration.getTblInformation() calls M_ControllerWriter.getTables(this).
package art.library.model.devices.colors.controller.M.tables;

import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes a configuration into controller tables, one unit per table:
 * 02, 80|address, 80|code, body, 03 (address 0 for the controller, the subcontroller number for
 * subcontroller tables).
 *
 * Each table holds the fields its name says, as the parts listed in CONTROLLER and SUBCONTROLLER.
 * A part names a field of the configuration (or of the subcontroller) and which fields of that
 * object, or of each element of that list, go into this table; "*" takes the fields no other
 * table of the same level takes; the part "*" alone takes the fields of the configuration (or of the
 * subcontroller) that no table names. A body is its parts, each closed by EOB15, and EOB12. A part
 * on a list is its size + 1 (0 for null), then each element closed by EOB14.
 *
 * Values use the numbers and texts of M_TableWriter, 0 standing for null: a whole number is its
 * zigzag (0, -1, 1, -2 ... as 0, 1, 2, 3 ...) + 1, a boolean 1 or 2, a character its code + 1; a
 * decimal, enum or string is a text; a list or array its size + 1 then its elements; an object 1
 * (or 2 and its class name when it is not of the class declared) then its fields. The fields of a
 * class are taken superclass first, each class's by name; static, transient, final and @JsonIgnore
 * fields are left out.
 */
public class M_ControllerWriter {

	public final static int[] CONTROLLER_TABLES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 65, 66, 67, 68, 69, 71, 72, 73, 74};
	public final static int[] SUBCONTROLLER_TABLES = {15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 70};
	/** Tables a controller may lack: 71-74 exist in version 3 only, 70 is read when the controller has it. */
	public final static int[] OPTIONAL_TABLES = {71, 72, 73, 74, 70};

	/**
	 * Fields kept out of every table: the recording password travels only in "start recording", the
	 * subcontrollers and their numbers are the addresses of their tables.
	 */
	final static List<String> EXCLUDED = Arrays.asList("propietary.configurationCode", "lsubcontroller", "number");

	final static Map<Integer, String[]> CONTROLLER = new LinkedHashMap<Integer, String[]>();
	final static Map<Integer, String[]> SUBCONTROLLER = new LinkedHashMap<Integer, String[]>();

	static {
		// Groups
		CONTROLLER.put(1, new String[] {"ltrafficGroup:number,type,yellowFlashColor", "ldirectGroup:number,yellowFlashColor"});
		// Physical detectors
		CONTROLLER.put(2, new String[] {"lstrategicalDetector", "ltacticalDetector"});
		// Logical detectors
		CONTROLLER.put(3, new String[] {"llogicalDetector"});
		// Demands
		CONTROLLER.put(4, new String[] {"ldemand"});
		// Incompatibilities
		CONTROLLER.put(5, new String[] {"ltrafficGroup:lincompatibility"});
		// Special days
		CONTROLLER.put(6, new String[] {"lspecialDay"});
		// Intermitences
		CONTROLLER.put(7, new String[] {"intermitences"});
		// Operation mode
		CONTROLLER.put(8, new String[] {"operationMode"});
		// Alarms management
		CONTROLLER.put(9, new String[] {"alarmsManagement"});
		// Dynamic control lamps
		CONTROLLER.put(65, new String[] {"propietary:lampSupervision,lampVoltage", "ltrafficGroup:lampSupervision,lamps", "ldirectGroup:lampSupervision,lamps"});
		// Dynamic control detectors
		CONTROLLER.put(66, new String[] {"propietary:detectorsDataType,detectorsAdaptativeDataType,adaptativeTimeout,classificationSpeeds,classificationLengths"});
		// Dynamic general parameters, and any field of the configuration that no table names
		CONTROLLER.put(67, new String[] {"propietary:*", "*"});
		// Dynamic button guard configuration
		CONTROLLER.put(68, new String[] {"propietary:buttonGuard"});
		// Dynamic alarms configuration
		CONTROLLER.put(69, new String[] {"propietary:programmedAlarms"});
		// Lamp profiles
		CONTROLLER.put(71, new String[] {"llampProfiles"});
		// IO cards
		CONTROLLER.put(72, new String[] {"lioCards"});
		// Safety general
		CONTROLLER.put(73, new String[] {"safetyGeneral"});
		// Groups profiles
		CONTROLLER.put(74, new String[] {"ltrafficGroup:redLampProfile,yellowLampProfile,greenLampProfile", "ldirectGroup:redLampProfile,yellowLampProfile,greenLampProfile"});

		// Stable phases and the groups their colours are given for (never empty: a subcontroller
		// exists when its table 15 has content)
		SUBCONTROLLER.put(15, new String[] {"ltrafficGroup", "lphaseStable:number,lcolor", "*"});
		// Phase transitions: the links between the phases of each structure, with their steps
		SUBCONTROLLER.put(16, new String[] {"listStructure:llink"});
		// Transitions: the links of each plan
		SUBCONTROLLER.put(17, new String[] {"listPlan:llink"});
		// Structures
		SUBCONTROLLER.put(18, new String[] {"listStructure:*"});
		// Actions on demand
		SUBCONTROLLER.put(19, new String[] {"laction"});
		// Transition to times, transition times: nothing of the configuration goes there
		SUBCONTROLLER.put(20, new String[] {});
		SUBCONTROLLER.put(21, new String[] {});
		// Minimum/extension times of the stable phases
		SUBCONTROLLER.put(22, new String[] {"lphaseStable:minimumTime,maximumTime,extensionTime"});
		// Plans
		SUBCONTROLLER.put(23, new String[] {"listPlan:*"});
		// Emergency
		SUBCONTROLLER.put(24, new String[] {"listEmergency"});
		// Startup
		SUBCONTROLLER.put(25, new String[] {"startup"});
		// Conflictive transitions
		SUBCONTROLLER.put(26, new String[] {"listConflictiveTransition"});
		// Timetable
		SUBCONTROLLER.put(27, new String[] {"ltimetable"});
		// Spare times: nothing of the configuration goes there
		SUBCONTROLLER.put(28, new String[] {});
		// Special demands
		SUBCONTROLLER.put(70, new String[] {"listSpecialDemands"});
	}

	/**
	 * The unit of a controller table, or an empty list (nothing to send) for an unknown code.
	 */
	public static List<Byte> getTableController(M_ControllerConfiguration controllerConfiguration, int tableCode) throws Exception {
		String[] parts = CONTROLLER.get(tableCode);
		if (parts == null) {
			return new ArrayList<Byte>();
		}
		return getTable(controllerConfiguration, CONTROLLER, 0, tableCode, parts);
	}

	/**
	 * The unit of a subcontroller table, addressed to the subcontroller's number, or an empty list
	 * (nothing to send) for an unknown code.
	 */
	public static List<Byte> getTableSubcontroller(M_ControllerConfiguration controllerConfiguration,
			M_SubcontrollerConfiguration subcontrollerConfiguration, int tableCode) throws Exception {
		String[] parts = SUBCONTROLLER.get(tableCode);
		if (parts == null) {
			return new ArrayList<Byte>();
		}
		return getTable(subcontrollerConfiguration, SUBCONTROLLER, subcontrollerConfiguration.number, tableCode, parts);
	}

	/**
	 * Every table of the configuration, concatenated in the order readAllTables reads them:
	 * controller tables, then table 15 of each subcontroller, then 16 of each, ... 28 of each, then 70
	 * of each. This is the content of a .tbl file, and M_ControllerReader.load(byte[]) reads it back.
	 */
	public static byte[] getTables(M_ControllerConfiguration controllerConfiguration) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int code : CONTROLLER_TABLES) {
			add(bos, getTableController(controllerConfiguration, code));
		}
		for (int code : SUBCONTROLLER_TABLES) {
			for (M_SubcontrollerConfiguration subcontroller : controllerConfiguration.lsubcontroller) {
				add(bos, getTableSubcontroller(controllerConfiguration, subcontroller, code));
			}
		}
		return bos.toByteArray();
	}

	private static void add(ByteArrayOutputStream bos, List<Byte> unit) {
		for (Byte b : unit) {
			bos.write(b);
		}
	}

	private static List<Byte> getTable(Object root, Map<Integer, String[]> level, int address, int tableCode, String[] parts) throws Exception {
		M_TableWriter writer = new M_TableWriter();
		writer.STX();
		writer.write(address);
		writer.write(tableCode);
		for (String part : parts(root, level, parts)) {
			writePart(writer, root, part, level);
		}
		writer.EOB12();
		writer.ETX();
		return writer.toList();
	}

	//
	// Parts
	//

	/**
	 * The parts of a table, where the part "*" stands for every field of the root that no table of
	 * its level names.
	 */
	static List<String> parts(Object root, Map<Integer, String[]> level, String[] parts) {
		List<String> result = new ArrayList<String>();
		for (String part : parts) {
			if (!part.equals("*")) {
				result.add(part);
				continue;
			}
			for (Field f : fields(root.getClass())) {
				boolean named = EXCLUDED.contains(f.getName());
				for (String[] others : level.values()) {
					for (String other : others) {
						named |= other.split(":")[0].equals(f.getName());
					}
				}
				if (!named) {
					result.add(f.getName());
				}
			}
		}
		return result;
	}

	/** The field of the root a part names. */
	static Field partField(Object root, String part) throws Exception {
		return field(root.getClass(), part.split(":")[0]);
	}

	/**
	 * The fields of the part's object (or of each element) that this table holds, or null when the
	 * part's value is written whole (a plain value, or a list of plain values).
	 */
	static List<Field> partFields(Object root, String part, Map<Integer, String[]> level) throws Exception {
		Field field = partField(root, part);
		Class<?> type = elementClass(field.getGenericType());
		if (isPlain(type)) {
			return null;
		}
		String name = field.getName();
		List<Field> all = new ArrayList<Field>();
		for (Field f : fields(type)) {
			if (!EXCLUDED.contains(name + "." + f.getName())) {
				all.add(f);
			}
		}
		int colon = part.indexOf(':');
		if (colon < 0) {
			return all;
		}
		String selection = part.substring(colon + 1);
		List<Field> result = new ArrayList<Field>();
		if (selection.equals("*")) {
			// The fields that no other part of this level names explicitly
			List<String> taken = new ArrayList<String>();
			for (String[] parts : level.values()) {
				for (String other : parts) {
					if (other.startsWith(name + ":") && !other.endsWith(":*")) {
						taken.addAll(Arrays.asList(other.substring(name.length() + 1).split(",")));
					}
				}
			}
			for (Field f : all) {
				if (!taken.contains(f.getName())) {
					result.add(f);
				}
			}
		} else {
			for (String fieldName : selection.split(",")) {
				result.add(field(type, fieldName));
			}
		}
		return result;
	}

	private static void writePart(M_TableWriter writer, Object root, String part, Map<Integer, String[]> level) throws Exception {
		Field field = partField(root, part);
		List<Field> fields = partFields(root, part, level);
		Object value = field.get(root);
		if (fields == null) {
			writeValue(writer, field.getGenericType(), value);
		} else if (value != null && isList(field.getType())) {
			List<?> list = asList(value);
			writer.unsigned(list.size() + 1);
			for (Object element : list) {
				writeObject(writer, elementClass(field.getGenericType()), element, fields);
				writer.EOB14();
			}
		} else {
			writeObject(writer, field.getType(), value, fields);
		}
		writer.EOB15();
	}

	//
	// Values
	//

	private static void writeObject(M_TableWriter writer, Class<?> declared, Object value, List<Field> fields) throws Exception {
		if (value == null) {
			writer.unsigned(0);
			return;
		}
		if (value.getClass() == declared) {
			writer.unsigned(1);
		} else {
			if (fields.size() != fields(declared).size()) {
				throw new Exception("Object of class " + value.getClass().getName() + " in a split part");
			}
			writer.unsigned(2);
			writer.text(value.getClass().getName());
			fields = fields(value.getClass());
		}
		for (Field f : fields) {
			writeValue(writer, f.getGenericType(), f.get(value));
		}
	}

	static void writeValue(M_TableWriter writer, Type type, Object value) throws Exception {
		Class<?> declared = rawClass(type);
		if (declared == Object.class) {
			writer.text(value == null ? null : value.getClass().getName());
			if (value != null) {
				writeValue(writer, value.getClass(), value);
			}
		} else if (value == null) {
			writer.unsigned(0);
		} else if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
			long number = ((Number) value).longValue();
			writer.unsigned(((number << 1) ^ (number >> 63)) + 1);
		} else if (value instanceof Boolean) {
			writer.unsigned(((Boolean) value) ? 2 : 1);
		} else if (value instanceof Character) {
			writer.unsigned((Character) value + 1);
		} else if (value instanceof Enum) {
			writer.text(((Enum<?>) value).name());
		} else if (isPlain(declared)) {
			writer.text(value.toString());
		} else if (isList(declared)) {
			List<?> list = asList(value);
			writer.unsigned(list.size() + 1);
			Type elementType = elementType(type);
			for (Object element : list) {
				writeValue(writer, elementType, element);
			}
		} else if (value instanceof Map) {
			throw new Exception("Maps are not written in tables: " + type);
		} else {
			writeObject(writer, declared, value, fields(declared));
		}
	}

	//
	// Reflection shared with M_ControllerReader
	//

	private final static Map<Class<?>, List<Field>> FIELDS = new HashMap<Class<?>, List<Field>>();

	/** The fields a table holds of a class: superclass first, each class's by name. */
	static synchronized List<Field> fields(Class<?> type) {
		List<Field> result = FIELDS.get(type);
		if (result == null) {
			result = new ArrayList<Field>();
			if (type.getSuperclass() != null && type.getSuperclass() != Object.class) {
				result.addAll(fields(type.getSuperclass()));
			}
			List<Field> own = new ArrayList<Field>();
			for (Field f : type.getDeclaredFields()) {
				int modifiers = f.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || Modifier.isFinal(modifiers)
						|| f.isSynthetic() || f.isAnnotationPresent(JsonIgnore.class)) {
					continue;
				}
				f.setAccessible(true);
				own.add(f);
			}
			own.sort(Comparator.comparing(Field::getName));
			result.addAll(own);
			FIELDS.put(type, result);
		}
		return result;
	}

	static Field field(Class<?> type, String name) throws Exception {
		for (Field f : fields(type)) {
			if (f.getName().equals(name)) {
				return f;
			}
		}
		throw new Exception("No field " + name + " in " + type.getSimpleName());
	}

	static boolean isPlain(Class<?> type) {
		return type.isPrimitive() || type == String.class || type == Boolean.class || type == Character.class
				|| Number.class.isAssignableFrom(type) || type.isEnum();
	}

	static boolean isList(Class<?> type) {
		return type.isArray() || Collection.class.isAssignableFrom(type);
	}

	static List<?> asList(Object value) {
		if (value instanceof Collection) {
			return new ArrayList<Object>((Collection<?>) value);
		}
		List<Object> result = new ArrayList<Object>();
		for (int i = 0; i < Array.getLength(value); i++) {
			result.add(Array.get(value, i));
		}
		return result;
	}

	static Class<?> rawClass(Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		}
		if (type instanceof ParameterizedType) {
			return (Class<?>) ((ParameterizedType) type).getRawType();
		}
		if (type instanceof java.lang.reflect.GenericArrayType) {
			return Array.newInstance(rawClass(((java.lang.reflect.GenericArrayType) type).getGenericComponentType()), 0).getClass();
		}
		return Object.class;
	}

	/** The element type of a list or array type, or the type itself otherwise. */
	static Type elementType(Type type) {
		if (type instanceof Class && ((Class<?>) type).isArray()) {
			return ((Class<?>) type).getComponentType();
		}
		if (type instanceof java.lang.reflect.GenericArrayType) {
			return ((java.lang.reflect.GenericArrayType) type).getGenericComponentType();
		}
		if (type instanceof ParameterizedType && Collection.class.isAssignableFrom(rawClass(type))) {
			return ((ParameterizedType) type).getActualTypeArguments()[0];
		}
		if (Collection.class.isAssignableFrom(rawClass(type))) {
			return Object.class;
		}
		return type;
	}

	static Class<?> elementClass(Type type) {
		return rawClass(elementType(type));
	}
}
