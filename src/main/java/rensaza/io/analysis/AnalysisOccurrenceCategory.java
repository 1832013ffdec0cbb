package rensaza.io.analysis;

import com.stratadata.model3.SystemPreferences;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;

import java.util.Objects;

/**
 * One row heading of the occurrence output: a sample's depths plus its type, analyst, label and
 * status. Equality and hash use all seven of those fields but ignore the abundance scheme.
 */
public class AnalysisOccurrenceCategory implements Comparable<AnalysisOccurrenceCategory>
{
	/**
	 * Set after construction and not part of equals or hashCode, so two categories with different
	 * schemes still count as the same key.
	 */
	private AbundanceScheme abnScheme = null;
	private final Double depth;
	private final Double topDepth;
	private final Double baseDepth;
	private final String type;
	private final String analyst;
	private final String label;
	private final String status;

	public AnalysisOccurrenceCategory(Double depth, Double topDepth, Double baseDepth, String type, String analyst,
									  String label, String status) 
	{
		this.depth = depth;
		this.topDepth = topDepth;
		this.baseDepth = baseDepth;
		this.type = type;
		this.analyst = analyst;
		this.label = label;
		this.status = status;
		
	}
	
	public void setAbundanceScheme(AbundanceScheme abnScheme)
	{
		this.abnScheme = abnScheme;
	}
	
	public AbundanceScheme getAbundanceScheme()
	{
		return abnScheme;
	}
	
	public Double getDepth()
	{
		return depth;
	}
	
	public Double getTopDepth()
	{
		return topDepth;
	}
	
	public Double getBaseDepth()
	{
		return baseDepth;
	}

	public String getType()
	{
		return type;
	}

	public String getAnalyst()
	{
		return analyst;
	}

	public String getLabel()
	{
		return label;
	}

	public String getStatus()
	{
		return status;
	}
	
	@Override
	public int hashCode() 
	{
		int hash = 7;
		// Each field is folded in with multiplier 71, so the same values in different fields give
		// different hashes; the fields match those compared in equals.
		hash = 71 * hash + Objects.hashCode(depth);
		hash = 71 * hash + Objects.hashCode(topDepth);
		hash = 71 * hash + Objects.hashCode(baseDepth);
		hash = 71 * hash + Objects.hashCode(type);
		hash = 71 * hash + Objects.hashCode(analyst);
		hash = 71 * hash + Objects.hashCode(label);
		hash = 71 * hash + Objects.hashCode(status);
		return hash;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj) 
		{
			return true;
		}
		if (obj == null) 
		{
			return false;
		}
		if (getClass() != obj.getClass()) 
		{
			return false;
		}
		final AnalysisOccurrenceCategory other = (AnalysisOccurrenceCategory) obj;
		if (!Objects.equals(this.type, other.type)) 
		{
			return false;
		}
		if (!Objects.equals(this.analyst, other.analyst)) 
		{
			return false;
		}
		if (!Objects.equals(this.label, other.label)) 
		{
			return false;
		}
		if (!Objects.equals(this.status, other.status)) 
		{
			return false;
		}
		if (!Objects.equals(this.depth, other.depth)) 
		{
			return false;
		}
		if (!Objects.equals(this.topDepth, other.topDepth)) 
		{
			return false;
		}
		if (!Objects.equals(this.baseDepth, other.baseDepth)) 
		{
			return false;
		}
		return true;
	}

	/**
	 * Orders by depth, then type, then analyst; label and status are never compared, so this can
	 * return 0 for objects that equals calls different.
	 */
	@Override
	public int compareTo(AnalysisOccurrenceCategory o) 
	{
		//first level of sorting is the sample's top or base depth
		int comparison = 0;
		// Both objects' depths decide the branch. If only one has a top or base, the one without
		// sorts first; a null depth sorts before any value.
		if (this.topDepth == null	&&
			this.baseDepth == null	&&
			o.topDepth == null	&&
			o.baseDepth == null	)//no depth, use sample depth
		{
			comparison = compareNullsFirst(this.depth, o.depth);
		}
		else	if (SystemPreferences.getInstance().useSampleTops())	//use tops then bases when comparing depths
		{
			// A missing top falls back to the base, so a sample with only a base sorts as if it
			// started there; a sample with neither sorts first.
			comparison = compareNullsFirst(((this.getTopDepth() != null) ? this.getTopDepth() : this.getBaseDepth()), ((o.getTopDepth() != null) ? o.getTopDepth() : o.getBaseDepth()));
			if (comparison == 0)
				comparison = compareNullsFirst(((this.getBaseDepth() != null) ? this.getBaseDepth() : this.getTopDepth()), ((o.getBaseDepth() != null) ? o.getBaseDepth() : o.getTopDepth()));
		}
		else//use bases first then tops when comparing depths
		{
			// Same as the tops branch with roles swapped: base first, falling back to the top,
			// then the top to break ties.
			comparison = compareNullsFirst(((this.getBaseDepth() != null) ? this.getBaseDepth() : this.getTopDepth()), ((o.getBaseDepth() != null) ? o.getBaseDepth() : o.getTopDepth()));
			if (comparison == 0)
				comparison = compareNullsFirst(((this.getTopDepth() != null) ? this.getTopDepth() : this.getBaseDepth()), ((o.getTopDepth() != null) ? o.getTopDepth() : o.getBaseDepth()));
		}

		//second level of sorting by sample type
		if (comparison == 0	&&
			(this.getType() != null || o.getType() != null))
		{
			// Skipped when both types are null; a null type sorts first.
			comparison = compareNullsFirst(this.getType(), o.getType());
		}
		// third level of sorting is by analyst
		if (comparison == 0	&&
			this.getAnalyst() != null)
		{
			comparison = this.getAnalyst().compareTo(o.getAnalyst());
		}
		
		return comparison;
	}

	private static <T extends Comparable<? super T>> int compareNullsFirst(T a, T b)
	{
		if (a == null || b == null)
			return (a == null ? 0 : 1) - (b == null ? 0 : 1);
		return a.compareTo(b);
	}
	
	/**
	 * Column keys matched by getValueForHeader; TOTAL has no case there and yields null.
	 */
	public static class HEADERS
	{
		static String TOP = "top";
		static String BASE = "base";
		static String DEPTH = "depth";
		static String TYPE = "type";
		static String ANALYST = "analyst";
		static String LABEL = "label";
		static String STATUS = "status";
		static String TOTAL = "Total";
	}

	/**
	 * Returns null for a null or unknown header, and for a known header whose field is null.
	 */
	public Object getValueForHeader(String header)
	{
		if (header == null)
			return null;
		
		Object value = null;
		if (header.equals(HEADERS.TOP))
		{
			value = getTopDepth();
		}
		else if (header.equals(HEADERS.BASE))
		{
			value = getBaseDepth();
		}
		else if (header.equals(HEADERS.DEPTH))
		{
			value = getDepth();
		}
		else if (header.equals(HEADERS.TYPE))
		{
			value = getType();
		}
		else if (header.equals(HEADERS.LABEL))
		{
			value = getLabel();
		}
		else if (header.equals(HEADERS.STATUS))
		{
			value = getStatus();
		}
		else if (header.equals(HEADERS.ANALYST))
		{
			value = getAnalyst();
		}
		return value;
	}
}
