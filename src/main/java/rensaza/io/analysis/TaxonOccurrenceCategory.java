package rensaza.io.analysis;

import java.util.Objects;

/**
 * One column heading of the occurrence output: a taxon (or group, or aggregate) title with its
 * category, code, naming set and group, and its place in the caller's taxon order. Categories sort
 * by that order, then by title, so groups and aggregates (order 0) sort by name and a taxon's
 * questionable column (title ending " ?") follows its sure one.
 */
public class TaxonOccurrenceCategory implements Comparable<TaxonOccurrenceCategory>
{
	private final String title;
	private final String category;
	private final String code;
	private final String setName;
	private final String groupName;
	private final int sortOrder;

	public TaxonOccurrenceCategory(String title, String category, String code, String setName,
								   String groupName, int sortOrder)
	{
		this.title = title;
		this.category = category;
		this.code = code;
		this.setName = setName;
		this.groupName = groupName;
		this.sortOrder = sortOrder;
	}

	public String getTitle()
	{
		return title;
	}

	public String getCategory()
	{
		return category;
	}

	public String getCode()
	{
		return code;
	}

	public String getSetName()
	{
		return setName;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	@Override
	public int hashCode()
	{
		// Hashes the same six fields that equals compares, so equal categories always hash alike.
		int hash = 7;
		hash = 71 * hash + Objects.hashCode(title);
		hash = 71 * hash + Objects.hashCode(category);
		hash = 71 * hash + Objects.hashCode(code);
		hash = 71 * hash + Objects.hashCode(setName);
		hash = 71 * hash + Objects.hashCode(groupName);
		hash = 71 * hash + sortOrder;
		return hash;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// The exact class check means an instance of a subclass never equals an instance of this
		// class.
		if (obj == null || getClass() != obj.getClass())
			return false;
		final TaxonOccurrenceCategory other = (TaxonOccurrenceCategory) obj;
		return sortOrder == other.sortOrder
				&& Objects.equals(title, other.title)
				&& Objects.equals(category, other.category)
				&& Objects.equals(code, other.code)
				&& Objects.equals(setName, other.setName)
				&& Objects.equals(groupName, other.groupName);
	}

	/**
	 * Compares the same six fields as equals, in a fixed order, so compareTo returns 0 exactly
	 * when equals is true and the class behaves consistently in sorted sets and maps.
	 */
	@Override
	public int compareTo(TaxonOccurrenceCategory o)
	{
		int comparison = Integer.compare(this.sortOrder, o.sortOrder);
		if (comparison == 0)
			comparison = compareText(this.title, o.title);
		if (comparison == 0)
			comparison = compareText(this.category, o.category);
		if (comparison == 0)
			comparison = compareText(this.code, o.code);
		if (comparison == 0)
			comparison = compareText(this.setName, o.setName);
		if (comparison == 0)
			comparison = compareText(this.groupName, o.groupName);
		return comparison;
	}

	/**
	 * Orders a null before any text, and two nulls as equal, so a missing field never throws
	 * during sorting.
	 */
	private static int compareText(String a, String b)
	{
		if (a == null)
			return (b == null) ? 0 : -1;
		if (b == null)
			return 1;
		return a.compareTo(b);
	}
}
