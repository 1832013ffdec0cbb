/*
 * Turns well interpretation data into spreadsheet-style grids in several layouts. All builders
 * except buildGridSPDC ask the record builder for summary records for the given wells, data types
 * and interpretation ids. Five of them then write their own header row and add one or more rows
 * per record, sorting the records first where the layout needs it. buildGridSPDC instead reads one
 * well's interpretation directly and returns a formatted GridSheet. The include flags held here
 * and the correction settings held by the record builder are shared state, so they must be set
 * before a build call. Header cells and row cells are appended under the same conditions so
 * columns stay aligned.
 */
package rensaza.io.welldata;

import com.stratadata.model3.event.EventType;
import com.stratadata.util.depth.DepthUnits;

import java.awt.Color;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import model3.IGDColMap;
import model3.IGDInterval;
import model3.IGDIntervalEnv;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnit;
import model3.SBdb;
import model3.SQPick;
import model3.Sample;
import model3.Well;
import model3.WellEvent;
import model3.WellInterp;

import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;

import util.CompareUtils;
import util.SBException;
import util.gridwriter.CellDataFormat;
import util.gridwriter.CellFormat;
import util.gridwriter.GridSheet;

public class GridBuilderWellInterpSummary
{

	/**
	 * Supplies the WellDataSummaryRecord lists for every builder except buildGridSPDC. It also
	 * holds the core, cutting and duplicate-depth settings that the getters and setters below
	 * forward to.
	 */
	private final ISampleSummaryRecordBuilder recordBuilder;

	/**
	 * Layout flags read while headers and rows are built. The same flag guards both the header
	 * cell and each row cell so columns line up, and includeUncorrectedDepths is also read inside
	 * appendSample.
	 */
	private boolean includeWellCode = false;
	private boolean includeVersionName = false;
	private boolean includeUncorrectedDepths = false;

	/**
	 * Shared format for the depth cells written by appendSample, showing values to two fixed
	 * decimal places.
	 */
	private static final CellFormat DEPTH_FORMAT = new CellFormat().setDataFormat(CellDataFormat.Fixed2DP);


	/**
	 * Builds the default record builder over the given database.
	 */
	public GridBuilderWellInterpSummary(SBdb db)
	{
		this (new SampleSummaryRecordBuilder(db));
	}

	/**
	 * The builder reference is kept as given, so settings changed on that object later affect
	 * later builds.
	 */
	public GridBuilderWellInterpSummary(ISampleSummaryRecordBuilder builder)
	{
		this.recordBuilder = builder;
	}

	/**
	 * Builds the records, then hands the whole layout to GridHelperOneColumnPerDataType with the
	 * well-code, version and includeBase options. The units char goes both to record building and
	 * to the helper.
	 */
	public Object[][] buildGridOneColumnPerType(List<Well> wells,
			Set<Integer> interpIds, char units, Set<Integer> dataTypes,
			boolean includeBase)
	throws SBException, SQLException
	{
		GridHelperOneColumnPerDataType helper = new GridHelperOneColumnPerDataType();
		GridSheet gb = new GridSheet();

		List<WellDataSummaryRecord> records = recordBuilder.buildRecords(wells, units, dataTypes, interpIds);

		return helper.populateGridOneColumnPerType(gb, records, includeWellCode, includeVersionName, includeBase, units);
	}

	/**
	 * One row per record that always includes boundary columns, with data type, scheme, pick type
	 * and value columns added at the end.
	 */
	public Object[][] buildGridFlatWithExtra(List<Well> wells,
			Set<Integer> interpIds, char units, Set<Integer> dataTypes)
	throws SBException, SQLException
	{
		GridSheet gb = new GridSheet();

		List<WellDataSummaryRecord> records = recordBuilder.buildRecords(wells, units, dataTypes, interpIds);

		gb.addRow(new Object[]{ "Well Name" });

		if (includeWellCode)
		{
			gb.append(new Object[]{ "Well Code" });
		}
		if (includeVersionName)
		{
			gb.append(new Object[]{ "Version" });
		}
		// The abbreviation for the same units char passed to buildRecords is written into the
		// depth headers.
		DepthUnits u = DepthUnits.getUnits(units);

		gb.append(new Object[]{ "Top Sample Depth (" + u.getAbr() + ")" });
		if (includeUncorrectedDepths)
		{
			gb.append(new Object[]{ "Top (uncorrected)" });
		}
		// These headers match what appendSample writes when includeBoundary is true: after the top
		// depth and optional uncorrected depth come the sample type, then the boundary, then the
		// base sample's depth.
		gb.append(new Object[]{ "Top Sample Type", "Top Boundary", "Base Sample Depth (" + u.getAbr() + ")" });
		if (includeUncorrectedDepths)
		{
			gb.append(new Object[]{ "Base (uncorrected)" });
		}
		gb.append(new Object[]{ "Base Sample Type", "Base Boundary", "Data Type", "Scheme", "Pick Type", "Pick Name" });

		// Records are sorted in place before rows are added, so grid order follows sortRecords
		// rather than buildRecords.
		sortRecords(records);

		for (WellDataSummaryRecord rec : records)
		{
			gb.addRow();
			gb.append(new Object[]{
					rec.getWellName() });

			if (includeWellCode)
			{
				gb.append(new Object[]{
						rec.getWellCode() });
			}
			if (includeVersionName)
			{
				gb.append(new Object[]{
						rec.getVersionName() });
			}
			// A null top or base sample still writes its cells as nulls, keeping later columns
			// aligned.
			appendSample(gb, rec.getTopSample(), true);
			appendSample(gb, rec.getBaseSample(), true);

			// The pick type cell stays null when the record has no pick type, instead of calling
			// getName on null.
			String pickType = null;
			if (rec.getPickType()!=null) pickType = rec.getPickType().getName();
			// getDataType is used as an index into SBdb.dTypeNames, so it must lie within that
			// array's bounds. The record value fills the Pick Name column.
			gb.append(new Object[]{
					SBdb.dTypeNames[rec.getDataType()], rec.getScheme(), pickType, rec.getValue() });
		}

		return gb.getObjectArray();
	}

	/**
	 * Flat layout whose boundary columns exist only when includeBoundary is set, ending with the
	 * record value under Legend.
	 */
	public Object[][] buildGridFlat(List<Well> wells, Set<Integer> interpIds,
			char units, Set<Integer> dataTypes, boolean includeBoundary)
	throws SBException, SQLException
	{
		GridSheet gb = new GridSheet();

		List<WellDataSummaryRecord> records = recordBuilder.buildRecords(wells, units, dataTypes, interpIds);
		DepthUnits u = DepthUnits.getUnits(units);

		gb.addRow(new Object[]{ "Well" });

		if (includeWellCode)
		{
			gb.append(new Object[]{ "Code" });
		}
		if (includeVersionName)
		{
			gb.append(new Object[]{ "Version" });
		}
		gb.append(new Object[]{ "Top Sample Depth (" + u.getAbr() + ")" });
		if (includeUncorrectedDepths)
		{
			gb.append(new Object[]{ "Top (uncorrected)" });
		}
		// The two Type headers and the optional Boundary headers mirror what appendSample writes,
		// first for the top sample and then for the base sample.
		gb.append(new Object[]{ "Type" });
		if (includeBoundary)
		{
			gb.append(new Object[]{ "Boundary" });
		}
		gb.append(new Object[]{ "Base Sample Depth (" + u.getAbr() + ")" });
		if (includeUncorrectedDepths)
		{
			gb.append(new Object[]{ "Base (uncorrected)" });
		}
		gb.append(new Object[]{ "Type" });
		if (includeBoundary)
		{
			gb.append(new Object[]{ "Boundary" });
		}
		gb.append(new Object[]{ "Legend" });

		sortRecords(records);

		for (WellDataSummaryRecord rec : records)
		{
			gb.addRow();
			gb.append(new Object[]{
					rec.getWellName() });

			if (includeWellCode) gb.append(new Object[]{ rec.getWellCode() });
			if (includeVersionName) gb.append(new Object[]{ rec.getVersionName() });
			// includeBoundary is forwarded so rows carry boundary cells exactly when the header
			// has them.
			appendSample(gb, rec.getTopSample(), includeBoundary);
			appendSample(gb, rec.getBaseSample(), includeBoundary);

			gb.append(new Object[]{ rec.getValue() });
		}

		return gb.getObjectArray();
	}

	/**
	 * Writes one row for a record whose top and base coincide and two rows otherwise, suffixing
	 * the record value with _Top and _Base.
	 */
	public Object[][] buildGrid2LinesPerSample(List<Well> wells,
			Set<Integer> interpIds, char units, Set<Integer> dataTypes)
	throws SBException, SQLException
	{
		GridSheet gb = new GridSheet();

		List<WellDataSummaryRecord> records = recordBuilder.buildRecords(wells, units, dataTypes, interpIds);
		DepthUnits u = DepthUnits.getUnits(units);

		gb.addRow(new Object[]{ "WELL NAME" });

		if (includeWellCode)
			gb.append(new Object[]{ "WELL CODE" });

		if (includeVersionName)
			gb.append(new Object[]{ "VERSION" });

		// ZONES holds the record value. After the depth header come the type, level and discipline
		// columns, filled by appendSample, the pick-type cell and the discipline cell.
		gb.append(new Object[]{ "ZONES", "DEPTH " + "(" + u.getAbr().toUpperCase() + ")" });

		if (includeUncorrectedDepths)
			gb.append(new Object[]{ "UNCORRECTED DEPTH " + "(" + u.getAbr().toUpperCase() + ")" });

		gb.append(new Object[]{ "TYPE", "LEVEL", "DISCIPLINE" });

		sortRecords(records);

		for (WellDataSummaryRecord rec : records)
		{
			// One row is used when either sample is missing or equalsDepthAndType reports a match.
			// The else branch can therefore rely on both samples being non-null.
			if (rec.getTopSample() == null || rec.getBaseSample() == null ||
					rec.getTopSample().equalsDepthAndType(rec.getBaseSample()))
			{
				// Takes whichever sample exists, preferring the top. If both are null,
				// appendSample writes empty cells.
				SampleSummaryRecord s = rec.getTopSample();
				if (s == null) s = rec.getBaseSample();

				gb.addRow();
				gb.append(new Object[]{
						rec.getWellName() });
				if (includeWellCode)
					gb.append(new Object[]{ rec.getWellCode() });

				if (includeVersionName)
					gb.append(new Object[]{ rec.getVersionName() });

				// Column order differs from the flat layouts: the value comes first, then depth,
				// optional uncorrected depth and sample type, and boundaries are left out.
				gb.append(new Object[]{ rec.getValue() });
				appendSample(gb, s, false);
				gb.append(new Object[]{ rec.getPickType() != null ? rec.getPickType().getName() : null });
				gb.append(new Object[]{ rec.getDiscipline() });
			}
			else
			{
				gb.addRow();
				gb.append(new Object[]{
						rec.getWellName() });
				if (includeWellCode)
					gb.append(new Object[]{ rec.getWellCode() });

				if (includeVersionName)
					gb.append(new Object[]{ rec.getVersionName() });

				// Example: a record value of Zone1 gives Zone1_Top here and Zone1_Base on the next
				// row, and both rows carry the same pick type and discipline.
				gb.append(new Object[]{ rec.getValue() + "_Top" });
				appendSample(gb, rec.getTopSample(), false);
				gb.append(new Object[]{ rec.getPickType() != null ? rec.getPickType().getName() : null });
				gb.append(new Object[]{ rec.getDiscipline() });

				gb.addRow();
				gb.append(new Object[]{
						rec.getWellName() });
				if (includeWellCode)
					gb.append(new Object[]{ rec.getWellCode() });

				if (includeVersionName)
					gb.append(new Object[]{ rec.getVersionName() });

				gb.append(new Object[]{ rec.getValue()+ "_Base" });
				appendSample(gb, rec.getBaseSample(), false);
				gb.append(new Object[]{ rec.getPickType() != null ? rec.getPickType().getName() : null });
				gb.append(new Object[]{ rec.getDiscipline() });
			}
		}

		return gb.getObjectArray();
	}

	/**
	 * Builds a fixed-layout sheet for one interpretation without sorting, so rows follow
	 * buildRecords order. Well events give one row each, and zones of IGD type 3 or 4 give a TOP
	 * row and a BASE row. Any other record object gives a row holding only the well name, well
	 * code and ID cells.
	 */
	public Object[][] buildGridBHP(List<Well> wells,
			int interpID, Set<Integer> dataTypes)
	throws SBException, SQLException
	{
		GridSheet gb = new GridSheet();

		Set<Integer> interpIds = new HashSet<>();
		interpIds.add(interpID);
		DepthUnits.getUnits('D');
		// ID value shared by every row: BIO followed by the current year minus 2000 as a plain
		// integer, so a difference of 7 gives BIO7 with no padding.
		String IDString = "BIO" + (Calendar.getInstance().get(Calendar.YEAR) - 2000);

		// Records are built with the fixed units char 'D', since this method takes no units
		// argument.
		List<WellDataSummaryRecord> records = recordBuilder.buildRecords(wells, 'D', dataTypes, interpIds);

		gb.addRow(new Object[]{ "Well Name" });

		gb.append(new Object[]{ "UWI" });
		gb.append(new Object[]{ "ID" });

		gb.append(new Object[]{ "Depth" });
		gb.append(new Object[]{ "TVD" });
		gb.append(new Object[]{ "Pick" });

		gb.append(new Object[]{ "Qualifier" });
		gb.append(new Object[]{ "Confidence" });
		gb.append(new Object[]{ "pick_kind" });
		gb.append(new Object[]{ "Age" });
		gb.append(new Object[]{ "Age_source" });

		for (WellDataSummaryRecord rec : records)
		{
			gb.addRow();
			gb.append(new Object[]{
					rec.getWellName() });
			gb.append(new Object[]{
					rec.getWellCode() });
			gb.append(new Object[]{
					IDString });

			Object o = rec.getObject();

			if (o instanceof WellEvent)
			{
				// Rounds to two decimals by scaling, rounding to a long and dividing back:
				// 1234.567 becomes 123456.7, which rounds to 123457 and gives 1234.57.
				gb.append(new Object[]{ Math.round(rec.getTopSample().getDepth() * 100.00)/100.00 });
				gb.append(new Object[]{ rec.getTVD(true) });

				WellEvent event = (WellEvent)o;
				gb.append(new Object[]{ event.getEvent().getName() });
				gb.append(new Object[]{ event.getQualifier() });
				// Maps the three event confidence levels onto the Confidence column as Low, Medium
				// and High.
				switch (event.getConfidence())
				{
				case POSSIBLE: gb.append(new Object[]{ "Low" });
				break;
				case PROBABLE: gb.append(new Object[]{ "Medium" });
				break;
				case CONFIDENT: gb.append(new Object[]{ "High" });
				break;
				}

				// Only events of type EventType.BASE get o.y. in the pick_kind column. All others
				// get an empty cell so the later columns stay in place.
				if (event.getTypeObj() == EventType.BASE)
					gb.append(new Object[]{ "o.y." });
				else gb.append(new Object[]{ "" });

				// A missing or non-positive age writes two empty cells. Otherwise the age is
				// written with LOC as its source.
				Double age = rec.getAge(true);
				if (age == null || age <= 0)
				{
					gb.append(new Object[]{ "" });
					gb.append(new Object[]{ "" });
				}
				else
				{
					gb.append(new Object[]{ age });
					gb.append(new Object[]{ "LOC" });
				}
			}
			else if (o instanceof IGDIntervalZone)
			{
				IGDIntervalZone zone = (IGDIntervalZone)o;
				// For IGD type 3, the pick name is built from the upper and lower unit names. Type
				// 4 below uses the record value instead.
				if (zone.getIGDType() == 3)
				{
					gb.append(new Object[]{ Math.round(rec.getTopSample().getDepth() * 100.00)/100.00 });
					gb.append(new Object[]{ rec.getTVD(true) });
					// A non-empty upper unit abbreviation replaces the shortened upper name. A
					// non-empty lower name is appended after the zone separator in the same way.
					// Example with no abbreviations and a separator of '-': Late Miocene and Early
					// Pliocene give L. Miocene - E. Pliocene.
					String name = switchUnitTerm(zone.getUppInf());
					IGDUnit unit = zone.getUppUnit(false);
					if (unit != null && unit.getAbr() != null && !unit.getAbr().isEmpty()) name = unit.getAbr();
					if (zone.getLowInf() != null && !zone.getLowInf().isEmpty())
					{
						name += " " + zone.getSep() + " ";
						unit = zone.getLowUnit(false);
						if (unit != null && unit.getAbr() != null && !unit.getAbr().isEmpty()) name += unit.getAbr();
						else name += switchUnitTerm(zone.getLowInf());
					}
					gb.append(new Object[]{ name });
					// TOP fills the Qualifier column. writeBHPBoundary then fills the Confidence
					// and pick_kind columns.
					gb.append(new Object[]{ "TOP" });

					writeBHPBoundary(gb, zone.getTopBndInt());

					// When there is no usable age, the top row falls back to the upper unit's
					// getUage and uses the scheme type name as the age source.
					Double age = rec.getAge(true);
					if (age == null || age <= 0)
					{
						gb.append(new Object[]{ zone.getUppUnit(false) != null ? zone.getUppUnit(false).getUage() : "" });
						gb.append(new Object[]{ IGDIntervalZone.getIGDName(zone.getIGDType()) + " Scheme" });
					}
					else
					{
						gb.append(new Object[]{ age });
						gb.append(new Object[]{ "LOC" });
					}

					// The BASE row repeats the identifying cells and the same name, but takes its
					// depth, TVD, boundary and age from the base side.
					gb.addRow();
					gb.append(new Object[]{ rec.getWellName() });
					gb.append(new Object[]{ rec.getWellCode() });
					gb.append(new Object[]{ IDString });
					gb.append(new Object[]{ Math.round(rec.getBaseSample().getDepth() * 100.00)/100.00 });
					gb.append(new Object[]{ rec.getTVD(false) });
					gb.append(new Object[]{ name });
					gb.append(new Object[]{ "BASE" });

					writeBHPBoundary(gb, zone.getBaseBndInt());

					age = rec.getAge(false);
					if (age == null || age <= 0)
					{
						// The base fallback age prefers the lower unit's getLage, then the upper
						// unit's, then an empty string.
						gb.append(new Object[]{ zone.getLowUnit(false) != null ? zone.getLowUnit(false).getLage() : zone.getUppUnit(false) != null ? zone.getUppUnit(false).getLage() : "" });
						gb.append(new Object[]{ IGDIntervalZone.getIGDName(zone.getIGDType()) + " Scheme" });
					}
					else
					{
						gb.append(new Object[]{ age });
						gb.append(new Object[]{ "LOC" });
					}
				}
				else if (zone.getIGDType() == 4)
				{
					gb.append(new Object[]{ Math.round(rec.getTopSample().getDepth() * 100.00)/100.00 });
					gb.append(new Object[]{ rec.getTVD(true) });
					gb.append(new Object[]{ rec.getValue() });
					gb.append(new Object[]{ "TOP" });

					writeBHPBoundary(gb, zone.getTopBndInt());

					Double age = rec.getAge(true);
					if (age == null || age <= 0)
					{
						gb.append(new Object[]{ zone.getUppUnit(false) != null ? zone.getUppUnit(false).getUage() : "" });
						// For type 4, the age source puts the scheme name after the type name
						// instead of the word Scheme.
						gb.append(new Object[]{ IGDIntervalZone.getIGDName(zone.getIGDType()) + " : " + zone .getSchemeName() });
					}
					else
					{
						gb.append(new Object[]{ age });
						gb.append(new Object[]{ "LOC" });
					}

					gb.addRow();
					gb.append(new Object[]{ rec.getWellName() });
					gb.append(new Object[]{ rec.getWellCode() });
					gb.append(new Object[]{ IDString });
					gb.append(new Object[]{ Math.round(rec.getBaseSample().getDepth() * 100.00)/100.00 });
					gb.append(new Object[]{ rec.getTVD(false) });
					gb.append(new Object[]{ rec.getValue() });
					gb.append(new Object[]{ "BASE" });

					writeBHPBoundary(gb, zone.getBaseBndInt());

					age = rec.getAge(false);
					if (age == null || age <= 0)
					{
						gb.append(new Object[]{ zone.getLowUnit(false) != null ? zone.getLowUnit(false).getLage() : zone.getUppUnit(false) != null ? zone.getUppUnit(false).getLage() : "" });
						gb.append(new Object[]{ IGDIntervalZone.getIGDName(zone.getIGDType()) + " : " + zone .getSchemeName() });
					}
					else
					{
						gb.append(new Object[]{ age });
						gb.append(new Object[]{ "LOC" });
					}
				}
			}

		}

		return gb.getObjectArray();
	}

	/**
	 * Builds a formatted sheet for one well, with a row per distinct sample and a column per
	 * selected interpretation scheme. Each cell marks which intervals or picks start, end or sit
	 * at that sample. A first pass over the data types gathers the columns and the sample set, and
	 * a second pass over the samples fills the cells. selectedBzSchemes must be non-null whenever
	 * a data type maps to IGD type 4, because schemeWanted iterates it.
	 */
	public GridSheet buildGridSPDC(Well well, int interpID, Set<Integer> dataTypes,
			boolean useCoreCorrections, boolean useCuttingCorrections,
			boolean useColours, boolean singleChronoStratColumn,
			List<IGDScheme> selectedBzSchemes)
	throws SBException, SQLException
	{
		GridSheet sheet = new GridSheet();

		//formatting
		CellFormat headerFormat = new CellFormat().setBold(true).setAlignment(HorizontalAlignment.CENTER).setBorder(15)
				.setVerticalAlignment(VerticalAlignment.CENTER).setWrap(true);
		// Row cells share this centred, bordered format. Each interval cell later copies its
		// alignment and border into a fresh format, so a fill colour set for one cell never
		// affects another.
		CellFormat rowFormat = new CellFormat().setBorder(8).setAlignment(HorizontalAlignment.CENTER);

		// Describes one interpretation column: which IGD type and scheme it reads and, for
		// hierarchy-based columns, the hierarchy range and title used both for the header and for
		// selecting zones.
		class SPDCInterpDataColumn
		{
			int dataType; //indicates the group of data types
			int igdType; //indicates the individual data type
			String dataTypeName;
			/**
			 * Scheme id used to fetch type-4 zones. It is -1 for the type-5 column and is not set
			 * on the extra columns created for data types 10 and 14.
			 */
			int schID;
			String schemeName;
			int hierFrom; //for chronostrat zones
			int hierTo;
			String hierName;
		}

		List<SPDCInterpDataColumn> columns = new LinkedList<SPDCInterpDataColumn>();
		// The TreeSet keeps samples in Sample's natural order and drops any that compare equal, so
		// each sample gets one row even when several intervals share it.
		Set<Sample> samples = new TreeSet<Sample>();

		sheet.addRowFormatted((short) 3, headerFormat, new Object[]{
				"Well Code" });
		// The OML/OCS column exists only when the header's OCS value is non-empty. Data rows test
		// the same condition so columns stay aligned.
		if (well.getHeader().getOcs()!=null && !well.getHeader().getOcs().isEmpty())
		{
			if (well.getHeader().getOcs().startsWith("OML")) sheet.appendFormatted(headerFormat, new Object[]{ "OML" });
			else sheet.appendFormatted(headerFormat, new Object[]{ "OCS" });
		}
		sheet.appendFormatted(headerFormat, new Object[]{ "Well Name" });
		sheet.appendFormatted(headerFormat, new Object[]{ "Depth" + (well.getWellUnits() == 'M' ? "(m)" : "(ft)") });
		sheet.appendFormatted(headerFormat, new Object[]{ "SampleType" });
		// The interpretation is loaded into the well before its data is queried below.
		WellInterp wellInterp = well.getInterp(interpID);
		well.loadInterp(wellInterp);

		for (int dType : dataTypes)
		{
			// Skips non-interpretation data types and any type for which the interpretation has no
			// data.
			if (SBdb.isInterpDataType(dType))
			{
				int igdType = IGDInterval.dType2IGDtype(dType);
				if (wellInterp.hasData(igdType))
				{
					// IGD type 5 gets a single column with no scheme. Other types get one column
					// per scheme, and type-4 schemes are included only when they appear in
					// selectedBzSchemes.
					if (igdType != 5)
					{
						List<IGDScheme> schemes;
						if (igdType == 21) schemes = wellInterp.getSequenceSchemes();
						else schemes = wellInterp.getIGDSchemes(igdType);
						for (IGDScheme scheme : schemes)
						{
							if ((igdType != 4) ||
									schemeWanted(selectedBzSchemes, scheme.getID()))
							{
								SPDCInterpDataColumn column = new SPDCInterpDataColumn();
								column.dataType = dType;
								column.igdType = igdType;
								column.dataTypeName = IGDInterval.getIGDName(igdType);
								column.schemeName = scheme.getName();
								column.schID = scheme.getID();
								column.hierTo = -1;
								column.hierFrom = -1;
								columns.add(column);

								// For data type 10, the column takes its hierarchy range and title
								// from the column map at index getSize() - 1, and a second column
								// takes those at index getSize(). With singleChronoStratColumn
								// set, column2 is the same object, so the second set of values
								// overwrites the first and no extra column is added.
								if (dType == 10)
								{
									IGDColMap colMap = wellInterp.getColMap(well.getWellID(), igdType);
									column.hierFrom = colMap.getMinhier(colMap.getSize() - 1);
									column.hierTo = colMap.getMaxhier(colMap.getSize() - 1);
									column.hierName = colMap.getColTitle(colMap.getSize() - 1);

									//base, if different
									SPDCInterpDataColumn column2 =
											singleChronoStratColumn ? column : new SPDCInterpDataColumn();
									column2.dataType = column.dataType;
									column2.igdType = column.igdType;
									column2.dataTypeName = column.dataTypeName;
									column2.schemeName = column.schemeName;
									column2.hierFrom = colMap.getMinhier(colMap.getSize());
									column2.hierTo = colMap.getMaxhier(colMap.getSize());
									column2.hierName = colMap.getColTitle(colMap.getSize());
									if (!singleChronoStratColumn) columns.add(column2);
								}
								else if (dType == 14)
								{
									//confidence ratings are next
									SPDCInterpDataColumn column2 = new SPDCInterpDataColumn();
									// Data type 14 adds a Confidence Rating column straight after
									// each scheme column. Its null scheme name keeps the header
									// plain, and its name is what the pick cell loop checks for.
									column2.dataType = column.dataType;
									column2.igdType = column.igdType;
									column2.dataTypeName = "Confidence Rating";
									column2.schemeName = null;
									column2.hierFrom = 0;
									column2.hierTo = 0;
									column2.hierName = "";
									columns.add(column2);
								}
							}
						}
					}
					else
					{
						SPDCInterpDataColumn column = new SPDCInterpDataColumn();
						column.dataType = dType;
						column.igdType = igdType;
						column.dataTypeName = IGDInterval.getIGDName(igdType);
						column.schemeName = "";
						column.schID = -1;
						column.hierTo = -1;
						column.hierFrom = -1;
						columns.add(column);
					}

					// Collects the samples that become rows: the top and base of every wanted zone
					// or environment interval, and each sequence pick's single sample.
					switch (igdType)
					{
					case 3:
					case 4:
						List<IGDIntervalZone> zones = wellInterp.getIGDList(igdType);
						for (IGDInterval zone : zones)
						{
							if ((igdType != 4) ||
									schemeWanted(selectedBzSchemes, zone.getSchID()))
							{
								samples.add(zone.getTopSample());
								samples.add(zone.getBaseSample());
							}
						}
						break;
					case 5:
						List<IGDIntervalEnv> envs = wellInterp.getEnvs();
						for (IGDIntervalEnv env : envs)
						{
							samples.add(env.getTopSample());
							samples.add(env.getBaseSample());
						}
						break;
					case 21:
						List<SQPick> picks = wellInterp.getSQPicks();
						for (SQPick pick : picks)
						{
							samples.add(pick.getSample());
						}
						break;
					}
				}
			}
		}

		// Header text: a positive hierFrom adds the hierarchy title after ' - '. Otherwise a
		// non-null scheme name follows ': ', so the type-5 column, whose scheme name is empty,
		// ends in ': ' with nothing after it.
		for (SPDCInterpDataColumn column : columns)
		{
			sheet.appendFormatted(headerFormat, new Object[]{
					column.dataTypeName + (column.hierFrom > 0 ? (" - " + column.hierName) :
						(column.schemeName != null ? (": " + column.schemeName) : "")) });
		}

		//now each sample gets a row
		for (Sample sample : samples)
		{
			// Each row repeats the well's identifying cells, guarded by the same OCS test as the
			// header.
			sheet.addRowFormatted(rowFormat, new Object[]{});
			sheet.appendFormatted(rowFormat, new Object[]{
					well.getWellCode() });
			if (well.getHeader().getOcs()!=null && !well.getHeader().getOcs().isEmpty())
				sheet.appendFormatted(rowFormat, new Object[]{
						well.getHeader().getOcs() });
			sheet.appendFormatted(rowFormat, new Object[]{
					well.getWellName() });

			//depth/type fields
			double depth;
			// Uses the raw sample depth when neither correction is on. Otherwise the well applies
			// the chosen core and/or cutting corrections.
			if (!useCoreCorrections && !useCuttingCorrections)
			{
				depth = sample.getDepth(well.getWellUnits());
			}
			else
			{
				depth = well.getDepth(sample, well.getWellUnits(), useCoreCorrections, useCuttingCorrections);
			}
			// Rounds to two decimals: 12.344 scales to about 1234.4, rounds to 1234 and becomes
			// 12.34.
			depth = Math.round(depth * 100.00)/ 100.00;
			sheet.appendFormatted(rowFormat, new Object[]{
					depth });
			sheet.appendFormatted(rowFormat, new Object[]{
					sample.getTypeString() });

			//columns
			for (SPDCInterpDataColumn column : columns)
			{
				String columnString = "";
				CellFormat intervalCellFormat = new CellFormat();
				intervalCellFormat.setAlignment(rowFormat.getAlignment()).setBorder(rowFormat.getBorder());

				@SuppressWarnings("unused")
				List<? extends IGDInterval> ints = wellInterp.getIGDList(column.igdType);//just doing this to fill the array
				switch (column.igdType)
				{
				case 3:
				case 4:
					// Type 3 zones are fetched by the column's hierarchy range and type 4 zones by
					// its scheme id, so each column sees only its own zones.
					List<IGDIntervalZone> zones = column.igdType == 3 ?
							wellInterp.getIGDList(column.igdType, (byte) 0, column.hierFrom, column.hierTo) :
								wellInterp.getIGDList(column.igdType, column.schID);
							for (IGDIntervalZone zone : zones)
							{
								if ((column.igdType != 4) ||
										schemeWanted(selectedBzSchemes, zone.getSchID()))
								{
									// Matches by object identity against the collected samples. A
									// zone whose top and base are both this sample is listed bare;
									// otherwise it gets a Top or Base suffix. Several matches are
									// joined with ', ', and the last match that sets a colour
									// decides the fill.
									if (sample == zone.getTopSample() && sample == zone.getBaseSample())
									{
										if (columnString.length() > 0) columnString += ", ";
										columnString += zone.toString();
										// No fill is set when the unit colour is the Color.WHITE
										// constant.
										if (useColours && zone.getUnitColour(true) != Color.WHITE)
										{
											intervalCellFormat.setFillColour(zone.getUnitColour(true));
										}
									}
									else if (sample == zone.getTopSample())
									{
										if (columnString.length() > 0) columnString += ", ";
										columnString += zone.toString() + " Top";
										if (useColours && zone.getUnitColour(true) != Color.WHITE)
										{
											intervalCellFormat.setFillColour(zone.getUnitColour(true));
										}
									}
									else if (sample == zone.getBaseSample())
									{
										if (columnString.length() > 0) columnString += ", ";
										columnString += zone.toString() + " Base";
										if (useColours && zone.getUnitColour(true) != Color.WHITE)
										{
											intervalCellFormat.setFillColour(zone.getUnitColour(true));
										}
									}
								}
							}
							break;
				case 5:
					List<IGDIntervalEnv> envs = wellInterp.getEnvs();
					for (IGDIntervalEnv env : envs)
					{
						// Environment intervals follow the same Top, Base or bare rule, but always
						// set their colour when useColours is on.
						if (sample == env.getTopSample() && sample == env.getBaseSample())
						{
							if (columnString.length() > 0) columnString += ", ";
							columnString += env.toString();
							if (useColours) intervalCellFormat.setFillColour(env.getColour());
						}
						else if (sample == env.getTopSample())
						{
							if (columnString.length() > 0) columnString += ", ";
							columnString += env.toString() + " Top";
							if (useColours) intervalCellFormat.setFillColour(env.getColour());
						}
						else if (sample == env.getBaseSample())
						{
							if (columnString.length() > 0) columnString += ", ";
							columnString += env.toString() + " Base";
							if (useColours) intervalCellFormat.setFillColour(env.getColour());
						}
					}
					break;
				case 21:
					// Picks are matched on the sample alone, not on the column's scheme.
					List<SQPick> picks = wellInterp.getSQPicks();
					for (SQPick pick : picks)
					{
						if (sample == pick.getSample())
						{
							if (columnString.length() > 0) columnString += ", ";
							// The Confidence Rating column shows the pick's boundary code instead
							// of its text: 1 gives Poor, 2 gives Fair and any other value gives
							// Good.
							if (column.dataTypeName.equalsIgnoreCase("Confidence Rating"))
							{
								switch (pick.getBndInt())
								{
								case 1:
									columnString += "Poor";
									break;
								case 2:
									columnString += "Fair";
									break;
								default:
									columnString += "Good";
								}
							}
							else
							{
								columnString += pick.toString();
							}
						}
					}
					break;
				}
				// Exactly one cell is appended per column, empty when nothing matched, so every
				// row is as wide as the header.
				sheet.appendFormatted(intervalCellFormat, new Object[]{
						columnString });
			}
		}
		return sheet;
	}

	/**
	 * Builds a fixed-layout sheet for one interpretation using units 'F' and no sorting. Sequence
	 * picks give one row using the record's base depth, and zones give a _Top row and a _Base row.
	 * Any other record object leaves a row with only the well name.
	 */
	public Object[][] buildGridAdura(List<Well> wells,
			int interpID, Set<Integer> dataTypes)
	throws SBException, SQLException
	{
		GridSheet gb = new GridSheet();

		Set<Integer> interpIds = new HashSet<>();
		interpIds.add(interpID);

		List<WellDataSummaryRecord> records = recordBuilder.buildRecords(wells, 'F', dataTypes, interpIds);

		// Modification dates are written day-month-year with dashes. The formatter is created per
		// call, and since SimpleDateFormat is not thread-safe it should not become a shared static
		// without synchronisation.
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		gb.addRow(new Object[]{ "WELL NAME" });
		gb.append(new Object[]{ "ZONES" });
		gb.append(new Object[]{ "DEPTH (FT)" });
		gb.append(new Object[]{ "LEVEL" });
		gb.append(new Object[]{ "BOUNDARY" });
		gb.append(new Object[]{ "PICK DATE" });
		gb.append(new Object[]{ "KIND" });

		for (WellDataSummaryRecord rec : records)
		{
			gb.addRow();
			gb.append(new Object[]{
					rec.getWellName() });

			Object o = rec.getObject();
			if (o instanceof SQPick)
			{
				SQPick pick = (SQPick)o;
				gb.append(new Object[]{ pick.getName() });
				gb.append(new Object[]{ Math.round(rec.getBaseDepth() * 100.00)/100.00 });
				gb.append(new Object[]{ pick.getSurfaceType() });
				gb.append(new Object[]{ pick.getBnd() });
				gb.append(new Object[]{ df.format(pick.getModified()) });
				gb.append(new Object[]{ "SEQUENCE" });
			}
			else if (o instanceof IGDIntervalZone)
			{
				IGDIntervalZone zone = (IGDIntervalZone)o;
				// The top row shows the upper unit name with _Top and the record's top depth. The
				// base row reuses the upper name with _Base, the base depth and the zone's base
				// boundary.
				gb.append(new Object[]{ zone.getUppInf() + "_Top" });
				gb.append(new Object[]{ Math.round(rec.getTopDepth() * 100.00)/100.00 });
				gb.append(new Object[]{ zone.getHierString() });
				gb.append(new Object[]{ zone.getTopBnd() });
				gb.append(new Object[]{ df.format(zone.getModified()) });
				gb.append(new Object[]{ IGDInterval.getIGDName(zone.getIGDType()).toUpperCase() });

				gb.addRow();
				gb.append(new Object[]{ rec.getWellName() });
				gb.append(new Object[]{ zone.getUppInf() + "_Base" });
				gb.append(new Object[]{ Math.round(rec.getBaseDepth() * 100.00)/100.00 });
				gb.append(new Object[]{ zone.getHierString() });
				gb.append(new Object[]{ zone.getBaseBnd() });
				gb.append(new Object[]{ df.format(zone.getModified()) });
				gb.append(new Object[]{ IGDInterval.getIGDName(zone.getIGDType()).toUpperCase() });
			}
		}

		return gb.getObjectArray();
	}

	/**
	 * Linear scan for the scheme id. An empty list matches nothing, so no type-4 data is shown,
	 * and a null list throws.
	 */
	private boolean schemeWanted(List<IGDScheme> selectedBzSchemes, int schemeID)
	{
		for (IGDScheme selectedScheme : selectedBzSchemes)
		{
			if (selectedScheme.getID() == schemeID) return true;
		}
		return false;
	}

	/**
	 * Writes depth, optional uncorrected depth, type and optional boundary for one sample, using
	 * DEPTH_FORMAT for the depths. A null sample still writes every cell as null so the columns
	 * after it keep their positions.
	 */
	private void appendSample(GridSheet b, SampleSummaryRecord s, boolean includeBoundary)
	{
		Double
		depth = null,
		uncorrectedDepth = null;
		String
		type = null,
		boundary = null;

		if (s != null)
		{
			depth = s.getDepth();
			uncorrectedDepth = s.getUncorrectedDepth();
			type = s.getType();
			boundary = s.getBoundary();
		}

		b.appendFormatted(DEPTH_FORMAT, new Object[]{ depth });
		if (includeUncorrectedDepths)
		{
			b.appendFormatted(DEPTH_FORMAT, new Object[]{ uncorrectedDepth });
		}

		b.append(new Object[]{ type });

		if (includeBoundary)
		{
			b.append(new Object[]{ boundary });
		}
	}

	/**
	 * Sorts in place by well name, version name, top depth, base depth and data type. Names are
	 * compared through compareToStringAsLower and depths through compareNullableDoubles.
	 * Collections.sort is stable, so records equal on all five keys keep their buildRecords order.
	 */
	private void sortRecords(List<WellDataSummaryRecord> records)
	{
		Collections.sort(records, new Comparator<WellDataSummaryRecord>()
		{

			@Override
			public int compare(WellDataSummaryRecord o1, WellDataSummaryRecord o2)
			{
				int result = CompareUtils.compareToStringAsLower(o1.getWellName(), o2.getWellName());
				if (result == 0)
				{
					result = CompareUtils.compareToStringAsLower(o1.getVersionName(), o2.getVersionName());
				}
				if (result == 0)
				{
					result = CompareUtils.compareNullableDoubles(o1.getTopDepth(),o2.getTopDepth());
				}
				if (result == 0)
				{
					result = CompareUtils.compareNullableDoubles(o1.getBaseDepth(), o2.getBaseDepth());
				}
				if (result == 0)
				{
					result = Integer.compare(o1.getDataType(), o2.getDataType());
				}
				return result;
			}

		});
	}

	/**
	 * Correction settings live on the record builder. They apply to the next buildRecords call
	 * from any layout except buildGridSPDC, which takes its own correction flags.
	 */
	public boolean getUseCoreSampleCorrections()
	{
		return recordBuilder.getUseCoreSampleCorrections();
	}

	public void setUseCoreSampleCorrections(boolean value)
	{
		recordBuilder.setUseCoreSampleCorrections(value);
	}

	public boolean getUseCuttingSampleCorrections()
	{
		return recordBuilder.getUseCuttingSampleCorrections();
	}

	public void setUseCuttingSampleCorrections(boolean value)
	{
		recordBuilder.setUseCuttingSampleCorrections(value);
	}

	/**
	 * Read at build time by the header code and by appendSample, so changing it between builds
	 * changes the column count.
	 */
	public void setIncludeUncorrectedDepths(boolean value)
	{
		this.includeUncorrectedDepths = value;
	}

	public boolean getIncludeUncorrectedDepths()
	{
		return this.includeUncorrectedDepths;
	}

	public void setIncludeWellCode(boolean value)
	{
		this.includeWellCode = value;
	}

	public boolean getIncludeWellCode() { return this.includeWellCode; }

	public void setIncludeVersionName(boolean value)
	{
		this.includeVersionName = value;
	}

	public boolean getIncludeVersionName()
	{
		return this.includeVersionName;
	}

	/**
	 * Stored on the record builder and used by its later buildRecords calls.
	 */
	public void setDuplicateSingleDepths(boolean b)
	{
		recordBuilder.setDuplicateSingleDepths(b);
	}

	public boolean getDuplicateSingleDepths()
	{
		return recordBuilder.getDuplicateSingleDepths();
	}

	/**
	 * Shortens Late, Middle and Early, each followed by a space, wherever they occur: Middle
	 * Jurassic becomes M. Jurassic. The same word at the end with no trailing space is left as is.
	 */
	private String switchUnitTerm(String term)
	{
		term = term.replace("Late ", "L. ");
		term = term.replace("Middle ", "M. ");
		term = term.replace("Early ", "E. ");
		return term;
	}

	/**
	 * Writes the Confidence and pick_kind cells for a BHP zone row. Codes 1 to 3 fill Confidence
	 * as Low, Medium or High, and codes 4 to 8 fill pick_kind with an unconformity or fault label.
	 * Every valid code writes exactly two cells. Any other code throws SBException and aborts the
	 * whole grid build.
	 */
	private void writeBHPBoundary(GridSheet gb, int bndInt) throws SBException
	{
		switch (bndInt)
		{
		case 1:
			gb.append(new Object[]{ "Low" });
			gb.append(new Object[]{ "" });
			break;
		case 2:
			gb.append(new Object[]{ "Medium" });
			gb.append(new Object[]{ "" });
			break;
		case 3:
			gb.append(new Object[]{ "High" });
			gb.append(new Object[]{ "" });
			break;
		case 4:
			gb.append(new Object[]{ "" });
			gb.append(new Object[]{ "Unconformity" });
			break;
		case 5:
			gb.append(new Object[]{ "" });
			gb.append(new Object[]{ "?Unconformity" });
			break;
		case 6:
			gb.append(new Object[]{ "" });
			gb.append(new Object[]{ "Fault" });
			break;
		case 7:
			gb.append(new Object[]{ "" });
			gb.append(new Object[]{ "?Fault" });
			break;
		case 8:
			gb.append(new Object[]{ "" });
			gb.append(new Object[]{ "ReverseFault" });
			break;
		default:
			throw new SBException("Unrecognised boundary type in writeBHPBoundary");
		}
	}
}
