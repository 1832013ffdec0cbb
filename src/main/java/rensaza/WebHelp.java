/*
 * Builds help page addresses by joining a page name to the local or remote root, with local as the
 * default; load only sets a flag that already starts true.
 */
package rensaza;

public class WebHelp
{
	static String remoteRoot = "http://www.vendor.example/AppHelp/v2.0/docs/help/iframes";
	static String localRoot = "file:///C:/Sbugs/v2.0/help/iframes_top";
	boolean local = true;
	boolean loaded = true;

	public String getURL(String page)
	{
		load();
		return (local ? localRoot : remoteRoot) + '/' + page;
	}

	public void load()
	{
		if(!loaded)
		{
			loaded = true;
		}
	}
}
