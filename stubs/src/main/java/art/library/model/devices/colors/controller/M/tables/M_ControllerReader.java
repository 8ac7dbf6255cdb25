// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.tables;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a configuration from controller tables as M_ControllerWriter writes them. The units may
 * come in any order; each is taken by its address and table code. Tables 71-74 and 70 may be
 * absent, as may every subcontroller (one exists when its table 15 has content); any other table
 * missing, or a table cut short, makes the load fail.
 */
public class M_ControllerReader {

	public M_ControllerReader() {
	}

	/**
	 * Reads a .teddy file (the JSON of Serialization) or a .tbl file (concatenated table units),
	 * told apart by their first byte.
	 */
	public static M_ControllerConfiguration load(File file) throws Exception {
		byte[] data = Files.readAllBytes(file.toPath());
		int i = 0;
		while (i < data.length && Character.isWhitespace(data[i])) {
			i++;
		}
		if (i < data.length && data[i] == '{') {
			return (M_ControllerConfiguration) Serialization.deserialize(M_ControllerConfiguration.class, file);
		}
		return load(data);
	}

	/**
	 * The configuration as the controller would hold it once given this one's tables.
	 */
	public static M_ControllerConfiguration load(M_ControllerConfiguration controllerConfiguration) throws Exception {
		return load(M_ControllerWriter.getTables(controllerConfiguration));
	}

	/**
	 * Reads concatenated table units: 02, 80|address, 80|code, body, 03.
	 */
	public static M_ControllerConfiguration load(byte[] data) throws Exception {
		Map<Integer, byte[]> units = new HashMap<Integer, byte[]>();
		int position = 0;
		while (position < data.length) {
			if (data[position] != M_TableWriter.STX) {
				throw new Exception("Invalid table data at byte " + position);
			}
			if (position + 3 > data.length || (data[position + 1] & 0x80) == 0 || (data[position + 2] & 0x80) == 0) {
				throw new Exception("Invalid table header at byte " + position);
			}
			int address = data[position + 1] & 0x7f;
			int code = data[position + 2] & 0x7f;
			int end = position + 3;
			while (end < data.length && data[end] != M_TableWriter.ETX) {
				end++;
			}
			if (end >= data.length) {
				throw new Exception("Table " + address + " - " + code + " truncated");
			}
			units.put((address << 8) | code, Arrays.copyOfRange(data, position + 3, end));
			position = end + 1;
		}

		M_ControllerConfiguration configuration = new M_ControllerConfiguration();
		for (int code : M_ControllerWriter.CONTROLLER_TABLES) {
			readTable(configuration, M_ControllerWriter.CONTROLLER, 0, code, units.get(code));
		}

		configuration.lsubcontroller.clear();
		for (int address = 1; address < 128; address++) {
			byte[] phases = units.get((address << 8) | 15);
			if (phases == null || isEmpty(phases)) {
				continue;
			}
			M_SubcontrollerConfiguration subcontroller = new M_SubcontrollerConfiguration();
			subcontroller.number = address;
			for (int code : M_ControllerWriter.SUBCONTROLLER_TABLES) {
				readTable(subcontroller, M_ControllerWriter.SUBCONTROLLER, address, code, units.get((address << 8) | code));
			}
			configuration.lsubcontroller.add(subcontroller);
		}
		return configuration;
	}

	private static boolean isEmpty(byte[] body) {
		return body.length == 1 && body[0] == M_TableWriter.EOB12;
	}

	private static void readTable(Object root, Map<Integer, String[]> level, int address, int code, byte[] body) throws Exception {
		if (body == null) {
			for (int optional : M_ControllerWriter.OPTIONAL_TABLES) {
				if (optional == code) {
					return;
				}
			}
			throw new Exception("Table " + address + " - " + code + " missing");
		}
		if (isEmpty(body)) {
			return;
		}
		Body reader = new Body(body, address, code);
		for (String part : M_ControllerWriter.parts(root, level, level.get(code))) {
			readPart(reader, root, part, level);
		}
		reader.expect(M_TableWriter.EOB12);
		if (reader.position != body.length) {
			throw reader.invalid();
		}
	}

	@SuppressWarnings("unchecked")
	private static void readPart(Body body, Object root, String part, Map<Integer, String[]> level) throws Exception {
		Field field = M_ControllerWriter.partField(root, part);
		List<Field> fields = M_ControllerWriter.partFields(root, part, level);
		if (fields == null) {
			field.set(root, readValue(body, field.getGenericType()));
		} else if (Collection.class.isAssignableFrom(field.getType())) {
			// Merged by position with the parts of other tables on the same list
			long head = body.unsigned();
			if (head == 0) {
				field.set(root, null);
			} else {
				List<Object> list = (List<Object>) field.get(root);
				if (list == null) {
					list = (List<Object>) newCollection(field.getType());
					field.set(root, list);
				}
				while (list.size() > head - 1) {
					list.remove(list.size() - 1);
				}
				Class<?> elementType = M_ControllerWriter.elementClass(field.getGenericType());
				for (int i = 0; i < head - 1; i++) {
					Object element = readObject(body, elementType, i < list.size() ? list.get(i) : null, fields);
					if (i < list.size()) {
						list.set(i, element);
					} else {
						list.add(element);
					}
					body.expect(M_TableWriter.EOB14);
				}
			}
		} else {
			field.set(root, readObject(body, field.getType(), field.get(root), fields));
		}
		body.expect(M_TableWriter.EOB15);
	}

	private static Object readObject(Body body, Class<?> declared, Object existing, List<Field> fields) throws Exception {
		long head = body.unsigned();
		if (head == 0) {
			return null;
		}
		Class<?> type = declared;
		if (head == 2) {
			type = Class.forName(body.text());
			fields = M_ControllerWriter.fields(type);
		} else if (head != 1) {
			throw body.invalid();
		}
		Object object = existing;
		if (object == null || object.getClass() != type) {
			object = newInstance(type);
		}
		for (Field f : fields) {
			f.set(object, readValue(body, f.getGenericType()));
		}
		return object;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object readValue(Body body, Type type) throws Exception {
		Class<?> declared = M_ControllerWriter.rawClass(type);
		if (declared == Object.class) {
			String name = body.text();
			return name == null ? null : readValue(body, Class.forName(name));
		}
		if (declared.isEnum()) {
			String name = body.text();
			return name == null ? null : Enum.valueOf((Class<Enum>) declared, name);
		}
		if (M_ControllerWriter.isPlain(declared) && !isWhole(declared)) {
			String text = body.text();
			if (text == null) {
				return null;
			}
			if (declared == String.class) {
				return text;
			}
			try {
				return (declared == double.class ? Double.class : declared == float.class ? Float.class : declared).getConstructor(String.class).newInstance(text);
			} catch (Exception ex) {
				throw body.invalid();
			}
		}
		if (!M_ControllerWriter.isPlain(declared) && !M_ControllerWriter.isList(declared)) {
			return readObject(body, declared, null, M_ControllerWriter.fields(declared));
		}
		long value = body.unsigned();
		if (value == 0) {
			if (declared.isPrimitive()) {
				throw body.invalid();
			}
			return null;
		}
		value--;
		if (M_ControllerWriter.isList(declared)) {
			Type elementType = M_ControllerWriter.elementType(type);
			if (declared.isArray()) {
				Object array = Array.newInstance(declared.getComponentType(), (int) value);
				for (int i = 0; i < value; i++) {
					Array.set(array, i, readValue(body, elementType));
				}
				return array;
			}
			Collection<Object> collection = (Collection<Object>) newCollection(declared);
			for (int i = 0; i < value; i++) {
				collection.add(readValue(body, elementType));
			}
			return collection;
		}
		if (declared == boolean.class || declared == Boolean.class) {
			return value == 1;
		}
		if (declared == char.class || declared == Character.class) {
			return (char) value;
		}
		long number = (value >>> 1) ^ -(value & 1);
		if (declared == int.class || declared == Integer.class) {
			return (int) number;
		} else if (declared == short.class || declared == Short.class) {
			return (short) number;
		} else if (declared == byte.class || declared == Byte.class) {
			return (byte) number;
		}
		return number;
	}

	/** The types written as numbers (whole numbers, booleans, characters). */
	private static boolean isWhole(Class<?> type) {
		return type == int.class || type == Integer.class || type == long.class || type == Long.class || type == short.class
				|| type == Short.class || type == byte.class || type == Byte.class || type == boolean.class || type == Boolean.class
				|| type == char.class || type == Character.class;
	}

	private static Object newCollection(Class<?> type) throws Exception {
		if (type.isInterface() || java.lang.reflect.Modifier.isAbstract(type.getModifiers())) {
			if (java.util.Set.class.isAssignableFrom(type)) {
				return new java.util.LinkedHashSet<Object>();
			}
			return new ArrayList<Object>();
		}
		return newInstance(type);
	}

	private static Object newInstance(Class<?> type) throws Exception {
		Constructor<?> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	/**
	 * The tokens of one table body.
	 */
	private static class Body {

		private byte[] data;
		private int position = 0;
		private int address;
		private int code;

		Body(byte[] data, int address, int code) {
			this.data = data;
			this.address = address;
			this.code = code;
		}

		Exception invalid() {
			return new Exception("Table " + address + " - " + code + " invalid or truncated at byte " + position);
		}

		void expect(int separator) throws Exception {
			if (position >= data.length || data[position] != separator) {
				throw invalid();
			}
			position++;
		}

		long unsigned() throws Exception {
			long value = 0;
			for (int shift = 0; shift < 64; shift += 6) {
				if (position >= data.length || (data[position] & 0x80) == 0) {
					throw invalid();
				}
				int group = data[position++];
				value |= (long) (group & 0x3f) << shift;
				if ((group & 0x40) == 0) {
					return value;
				}
			}
			throw invalid();
		}

		String text() throws Exception {
			long length = unsigned();
			if (length == 0) {
				return null;
			}
			StringBuilder text = new StringBuilder();
			for (long i = 1; i < length; i++) {
				if (position >= data.length || (data[position] & 0x80) == 0) {
					throw invalid();
				}
				char c = (char) (data[position++] & 0x7f);
				text.append(c == 0x7f ? (char) unsigned() : c);
			}
			return text.toString();
		}
	}
}
