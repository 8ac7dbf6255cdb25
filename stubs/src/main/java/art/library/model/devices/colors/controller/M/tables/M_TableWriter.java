// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.tables;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds one controller table unit: STX, 80|address, 80|code, body, ETX. A data byte keeps 7 bits
 * and has bit 7 set; bytes below 0x80 are the separators EOB12, EOB14 and EOB15.
 *
 * The bodies M_ControllerWriter makes hold numbers in groups of 6 bits, lowest first, bit 6 set
 * on every group but the last (values 0-63 take one byte). A text is its length + 1 (0 for null),
 * then a byte per character, or 0xFF and the character's number for those from 0x7F up.
 */
public class M_TableWriter {

	public final static int STX = 0x02;
	public final static int ETX = 0x03;
	public final static int EOB12 = 0x0a;
	public final static int EOB14 = 0x0c;
	public final static int EOB15 = 0x0d;

	private ByteArrayOutputStream bos = new ByteArrayOutputStream();

	public void STX() {
		bos.write(STX);
	}

	public void ETX() {
		bos.write(ETX);
	}

	public void EOB12() {
		bos.write(EOB12);
	}

	public void EOB14() {
		bos.write(EOB14);
	}

	public void EOB15() {
		bos.write(EOB15);
	}

	public void write(int n) {
		bos.write((n & 0x7f) | 0x80);
	}

	/**
	 * A value of 0 or more in groups of 6 bits.
	 */
	public void unsigned(long value) {
		while ((value & ~0x3fL) != 0) {
			write(0x40 | (int) (value & 0x3f));
			value >>>= 6;
		}
		write((int) value);
	}

	public void text(String text) {
		if (text == null) {
			unsigned(0);
			return;
		}
		unsigned(text.length() + 1);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 0x7f) {
				write(c);
			} else {
				write(0x7f);
				unsigned(c);
			}
		}
	}

	public byte[] toByteArray() {
		return bos.toByteArray();
	}

	public List<Byte> toList() {
		List<Byte> result = new ArrayList<Byte>();
		for (byte b : bos.toByteArray()) {
			result.add(b);
		}
		return result;
	}
}
