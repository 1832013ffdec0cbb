package rensaza.uiutil;

/**
 * Listens for errors when trying to insert text into an IntegerNumberOnlyDocument
 */
public interface IDocumentInsertErrorListener {
	
	/**
	 * Alerts the listener that it was not possible to insert some text into an
	 * IntegerNumberOnlyDocument.
	 */
	public void notifyOfInsertError();
}
