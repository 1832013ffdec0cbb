/*
 * Turns a sample's depth into a spreadsheet cell value. The depth is either a number rounded to
 * two decimals, or text that also carries the unit indicator, the sample type abbreviation, or
 * both. When either correction flag is set, the depth comes from the well with corrections
 * applied. Otherwise it comes from the sample in the requested units.
 */
package rensaza.io.igdxlsworkbook;

import com.stratadata.model3.well.sample.SampleType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;

import model3.Sample;
import model3.Well;

import com.stratadata.util.depth.DepthUnits;

public class SampleFormatter {
    private final boolean includeSampleType;
    private final boolean includeUnitAbr;
    private final boolean useCoreCorrections;
    private final boolean useCuttingCorrections;
    
    public SampleFormatter(boolean includeSampleType, boolean includeUnitAbr, 
            boolean useCoreCorrections, boolean useCuttingCorrections){
        this.includeSampleType = includeSampleType;
        this.includeUnitAbr = includeUnitAbr;
        this.useCoreCorrections = useCoreCorrections;
        this.useCuttingCorrections = useCuttingCorrections;
    }
    
    public boolean getIncludeSampleType(){
        return includeSampleType;
    }
    
    public Object getDepthValue(Sample s, Well w) throws SQLException {
        return getDepthValue(s, w, w.getWellUnits());
    }
    
    public Object getDepthValue(Sample s, Well w, char units) throws SQLException {
        Object depthObject = null;
        // A sample without a depth returns null.
        if (s.hasDepth()){
            double depth;
            if (useCoreCorrections || useCuttingCorrections){
                depth = w.getDepth(s,units, useCoreCorrections,useCuttingCorrections);
            }
            else{
                depth = s.getDepth(units);
            }
            depthObject = getDepthValue(depth,s.getType(),units);
        }
        return depthObject;
    }
    
    private Object getDepthValue(double depth,SampleType type,char units){
        if (includeSampleType || includeUnitAbr){
            StringBuilder sb = new StringBuilder();
            // Going through Double.toString rounds the printed value, not its binary expansion.
            // For example, 1234.565 becomes 1234.57. stripTrailingZeros then toPlainString turns
            // 1500.00 into "1500".
            BigDecimal bd = new BigDecimal(Double.toString(depth));
            bd = bd.setScale(2,RoundingMode.HALF_UP).stripTrailingZeros();
            sb.append(bd.toPlainString());
            if (includeUnitAbr) sb.append(DepthUnits.getUnits(units).getIndicatorStr());
            if (includeSampleType) sb.append(" ").append(type.getAbr());
            return sb.toString();
        }

        // For example, 1234.567 becomes 123456.7, rounds to 123457, and returns the Double
        // 1234.57.
        return Math.round(depth*100)/100.0;
    }
}
