/*
 * Builds web search addresses for a term, optionally limited to one site. The engine, site and
 * flag are saved in the database under a single key and read back once, on first use.
 */
package rensaza;

import java.sql.SQLException;
import java.util.StringTokenizer;

import model3.Lastval;
import model3.SBdb;

public class WebSearch
{
	static String ENGINE = "www.google.com/search?q=";
	static String prefix = "http://";
	static String sitePrefix = " site:";
	static String SITE = "paleodb.org";

	String engine = ENGINE;
	String site = SITE;
	boolean siteOnly = false;

	boolean loaded = false;

	void setParams(SBdb db, String engine, String site, boolean siteOnly) throws SQLException
	{
		// Saved as engine|site|flag, and load splits on |, so neither value may contain that
		// character.
		Lastval.putString(db, "WWWTX", engine + '|' + site + '|' + siteOnly);
		this.engine = engine;
		this.site = site;
		this.siteOnly = siteOnly;
	}

	public String getURL(SBdb db, String search) throws SQLException
	{
		load(db);
		// Spaces become + and double quotes are dropped; for example, "Globigerina bulloides"
		// becomes Globigerina+bulloides.
		search = search.replace(' ', '+').replace("\"", "");
		return prefix + engine + search + (siteOnly ? sitePrefix + site : "");
	}

	public void load(SBdb db) throws SQLException
	{
		if(!loaded)
		{
			String pref = Lastval.getString(db, "WWWTX");
			// An empty saved value keeps the defaults. Empty parts are skipped by the tokenizer,
			// so a value with fewer than three non-empty parts makes nextToken throw.
			if(pref.length() > 0)
			{
				StringTokenizer tok = new StringTokenizer(pref, "|");
				engine = tok.nextToken();
				site = tok.nextToken();
				final String token = tok.nextToken();
				siteOnly = Boolean.valueOf(token);
			}
			loaded = true;
		}
	}
}
