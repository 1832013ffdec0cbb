package rensaza;

/**
 * An entry of a dictionary list: its numeric code and its name (shown).
 */
class DictItem {

	final int code;
	final String name;

	DictItem(int code, String name) {
		this.code = code;
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
