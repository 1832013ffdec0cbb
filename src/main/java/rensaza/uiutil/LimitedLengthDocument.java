/*
 * Text document that limits its length to maxLength characters. It inserts as much of each string
 * as fits and notifies the optional listener whenever any part is dropped.
 */
package rensaza.uiutil;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LimitedLengthDocument extends PlainDocument {

	private final int maxLength;

	private IDocumentInsertErrorListener listener = null;

	public LimitedLengthDocument(int maxLength) {
		super();

		this.maxLength = maxLength;
	}

	public LimitedLengthDocument(int maxLength, IDocumentInsertErrorListener listener) {
		super();

		this.maxLength = maxLength;
		this.listener = listener;
	}

	@Override
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
		if (str == null) {
			return;
		}

		if (getLength() + str.length() <= maxLength) {
			// no problem, just insert all characters and return
			super.insertString(offset, str, attr);
		} else if (getLength() < maxLength) {
			// some room, but not all characters
			int space = maxLength - getLength();
			// Only the leading characters that fit are kept: with a limit of 5 and 3 characters
			// present, pasting "abcd" inserts "ab".
			super.insertString(offset, str.substring(0, space), attr);
			notifyOfInsertError();
		} else {
			// no room for any characters, notify caller
			notifyOfInsertError();
		}

	}

	/**
	 * With a null listener, rejections go unreported.
	 */
	private void notifyOfInsertError() {
		if (listener != null) {
			listener.notifyOfInsertError();
		}
	}

}
