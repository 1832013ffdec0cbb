package util.gridwriter;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes grids to Excel workbooks through Apache POI: .xls (97-2003) or .xlsx by the file's
 * extension. Cells keep their types (numbers, dates, booleans, text) and their
 * {@link CellFormat}s; a {@link GridCell} comment becomes a cell comment.
 */
public class XLSGridWriter {

    /** The data format of date and calendar cells whose own format gives none. */
    private static final String DATE_FORMAT = "yyyy-mm-dd hh:mm";

    private XLSExportOptions options = new XLSExportOptions();

    public XLSExportOptions getOptions() {
        return options;
    }

    public void setOptions(XLSExportOptions options) {
        this.options = options;
    }

    /** Writes one sheet, named by the options. */
    public void write(File file, Object[][] data) throws IOException {
        GridBook book = new GridBook();
        GridSheet sheet = new GridSheet();
        for (Object[] row : data) {
            sheet.addRow(row == null ? new Object[0] : row);
        }
        book.addSheet(options.getSheetName(), sheet);
        write(file, book, options.isAppendSheetToWorkbook());
    }

    /** Writes the book's sheets; appends to the existing workbook when the options say so. */
    public void write(File file, GridBook book) throws IOException {
        write(file, book, options.isAppendSheetToWorkbook());
    }

    /**
     * Writes the book's sheets.
     *
     * @param append whether the sheets are added to the existing workbook (replacing sheets of
     * the same name when the options say so) instead of replacing the file
     */
    public void write(File file, GridBook book, boolean append) throws IOException {
        boolean xls = file.getName().toLowerCase().endsWith(".xls");
        Workbook wb;
        if (append && file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                wb = WorkbookFactory.create(in);
            }
            if (!xls && options.isEnableBufferedOutput()) {
                wb = new SXSSFWorkbook((XSSFWorkbook) wb);
            }
        } else if (xls) {
            wb = new HSSFWorkbook();
        } else if (options.isEnableBufferedOutput()) {
            wb = new SXSSFWorkbook();
        } else {
            wb = new XSSFWorkbook();
        }
        try {
            setAuthor(wb);
            Map<String, CellStyle> styles = new HashMap<>();
            for (Map.Entry<String, GridSheet> e : book.getSheets().entrySet()) {
                String name = WorkbookUtil.createSafeSheetName(e.getKey() == null ? "Sheet" : e.getKey());
                int existing = wb.getSheetIndex(name);
                Sheet sheet;
                if (existing >= 0 && options.isOverwirteSheet()) {
                    wb.removeSheetAt(existing);
                    sheet = wb.createSheet(name);
                    wb.setSheetOrder(name, Math.min(existing, wb.getNumberOfSheets() - 1));
                } else {
                    sheet = wb.createSheet(uniqueName(wb, name));
                }
                fillSheet(wb, sheet, e.getValue(), styles);
            }
            File tmp = new File(file.getPath() + ".tmp");
            try (OutputStream out = new FileOutputStream(tmp)) {
                wb.write(out);
            }
            if (file.exists() && !file.delete()) {
                tmp.delete();
                throw new IOException("Cannot replace " + file.getPath());
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("Cannot write " + file.getPath());
            }
        } finally {
            wb.close(); // a streaming workbook also deletes its temporary files here
        }
    }

    private void setAuthor(Workbook wb) {
        String author = options.getAuthorName();
        if (author == null) {
            return;
        }
        if (wb instanceof HSSFWorkbook) {
            HSSFWorkbook h = (HSSFWorkbook) wb;
            h.createInformationProperties();
            h.getSummaryInformation().setAuthor(author);
        } else if (wb instanceof XSSFWorkbook) {
            ((XSSFWorkbook) wb).getProperties().getCoreProperties().setCreator(author);
        } else if (wb instanceof SXSSFWorkbook) {
            ((SXSSFWorkbook) wb).getXSSFWorkbook().getProperties().getCoreProperties().setCreator(author);
        }
    }

    private static String uniqueName(Workbook wb, String name) {
        String n = name;
        for (int i = 2; wb.getSheetIndex(n) >= 0; i++) {
            String suffix = " (" + i + ")";
            n = (name.length() + suffix.length() > 31 ? name.substring(0, 31 - suffix.length()) : name) + suffix;
        }
        return n;
    }

    private void fillSheet(Workbook wb, Sheet sheet, GridSheet grid, Map<String, CellStyle> styles) {
        if (sheet instanceof SXSSFSheet && options.isAutoSizeColumns()) {
            ((SXSSFSheet) sheet).trackAllColumnsForAutoSizing();
        }
        Object[][] data = grid.getObjectArray();
        CreationHelper helper = wb.getCreationHelper();
        Drawing<?> drawing = null;
        CellStyle dateStyle = null;
        for (int r = 0; r < data.length; r++) {
            Row row = sheet.createRow(r);
            short lines = grid.getRowHeight(r);
            if (lines > 0) {
                row.setHeightInPoints(lines * sheet.getDefaultRowHeightInPoints());
            }
            for (int c = 0; c < data[r].length; c++) {
                Object cellData = data[r][c];
                Object value = GridCell.valueOf(cellData);
                CellFormat format = cellData instanceof GridCell ? ((GridCell) cellData).getFormat() : null;
                String comment = cellData instanceof GridCell ? ((GridCell) cellData).getComment() : null;
                if (value == null && format == null && comment == null) {
                    continue;
                }
                Cell cell = row.createCell(c);
                if (value instanceof Number) {
                    cell.setCellValue(((Number) value).doubleValue());
                } else if (value instanceof Boolean) {
                    cell.setCellValue((Boolean) value);
                } else if (value instanceof Date || value instanceof Calendar) {
                    cell.setCellValue(value instanceof Date ? (Date) value : ((Calendar) value).getTime());
                    if (format == null) {
                        if (dateStyle == null) {
                            dateStyle = wb.createCellStyle();
                            dateStyle.setDataFormat(helper.createDataFormat().getFormat(DATE_FORMAT));
                        }
                        cell.setCellStyle(dateStyle);
                    }
                } else if (value != null) {
                    cell.setCellValue(value.toString());
                }
                if (format != null) {
                    CellStyle cs = style(wb, format, styles);
                    if ((value instanceof Date || value instanceof Calendar) && format.getDataFormat() == null) {
                        String dateKey = "\u0000date\u0000" + format.styleKey();
                        CellStyle ds = styles.get(dateKey);
                        if (ds == null) {
                            ds = wb.createCellStyle();
                            ds.cloneStyleFrom(cs);
                            ds.setDataFormat(helper.createDataFormat().getFormat(DATE_FORMAT));
                            styles.put(dateKey, ds);
                        }
                        cs = ds;
                    }
                    cell.setCellStyle(cs);
                }
                if (comment != null && !comment.isEmpty()) {
                    if (drawing == null) {
                        drawing = sheet.createDrawingPatriarch();
                    }
                    ClientAnchor anchor = helper.createClientAnchor();
                    anchor.setCol1(c);
                    anchor.setCol2(c + 3);
                    anchor.setRow1(r);
                    anchor.setRow2(r + 3);
                    Comment cm = drawing.createCellComment(anchor);
                    cm.setString(helper.createRichTextString(comment));
                    cell.setCellComment(cm);
                }
            }
        }
        if (options.isAutoSizeColumns()) {
            int cols = grid.countColumns();
            for (int c = 0; c < cols; c++) {
                sheet.autoSizeColumn(c);
            }
        }
    }

    private static CellStyle style(Workbook wb, CellFormat f, Map<String, CellStyle> styles) {
        String key = f.styleKey();
        CellStyle s = styles.get(key);
        if (s != null) {
            return s;
        }
        s = wb.createCellStyle();
        if (f.isBold()) {
            Font font = wb.createFont();
            font.setBold(true);
            s.setFont(font);
        }
        int b = f.getBorder();
        if ((b & CellFormat.BORDER_TOP) != 0) {
            s.setBorderTop(BorderStyle.THIN);
        }
        if ((b & CellFormat.BORDER_BOTTOM) != 0) {
            s.setBorderBottom(BorderStyle.THIN);
        }
        if ((b & CellFormat.BORDER_LEFT) != 0) {
            s.setBorderLeft(BorderStyle.THIN);
        }
        if ((b & CellFormat.BORDER_RIGHT) != 0) {
            s.setBorderRight(BorderStyle.THIN);
        }
        if (f.getTextRotation() != 0) {
            s.setRotation(f.getTextRotation());
        }
        if (f.getAlignment() != null) {
            s.setAlignment(f.getAlignment());
        }
        if (f.getVerticalAlignment() != null) {
            s.setVerticalAlignment(f.getVerticalAlignment());
        }
        if (f.isWrap()) {
            s.setWrapText(true);
        }
        if (f.getDataFormat() != null) {
            s.setDataFormat(wb.createDataFormat().getFormat(f.getDataFormat().getExcelFormat()));
        }
        Color fill = f.getFillColour();
        if (fill != null) {
            if (s instanceof XSSFCellStyle) {
                ((XSSFCellStyle) s).setFillForegroundColor(new XSSFColor(fill, null));
            } else {
                s.setFillForegroundColor(nearestIndexedColour(wb, fill));
            }
            s.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        }
        styles.put(key, s);
        return s;
    }

    /** @return the palette index of the .xls palette colour nearest to the given one */
    private static short nearestIndexedColour(Workbook wb, Color c) {
        HSSFWorkbook h = (HSSFWorkbook) wb;
        org.apache.poi.hssf.util.HSSFColor nearest = h.getCustomPalette().findSimilarColor(c.getRed(), c.getGreen(), c.getBlue());
        return nearest == null ? org.apache.poi.ss.usermodel.IndexedColors.GREY_25_PERCENT.getIndex() : nearest.getIndex();
    }
}
