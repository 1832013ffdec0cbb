package rensaza.table;

/**
 * For a button renderer that never clears.
 */
public class ButtonRendererNoClear extends ButtonRenderer {

	public ButtonRendererNoClear() {
	}
	
	public ButtonRendererNoClear(String nullString) {
		super(nullString);
	}
	
	/**
	 * Ignores the argument and always disables clearing.
	 */
	@Override
	public void canClear(boolean b) {
		super.canClear(false);	//never
	}
	
}
