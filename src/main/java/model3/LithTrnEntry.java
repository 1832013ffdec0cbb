package model3;

/**
 * One entry of a lithology translation scheme: a source code or description and the dictionary
 * lithology (lith_id, the program's code) it stands for, -1 when unlinked.
 */
public class LithTrnEntry {

    private int code;
    private String descr;
    /**
     * Dictionary lith_id this entry maps to, or -1 when unlinked.
     */
    private int sbugsCode;

    /**
     * Values are taken as given. Nothing here checks that sbugsCode names an existing dictionary
     * entry.
     */
    public LithTrnEntry(int code, String descr, int sbugsCode) {
        this.code = code;
        this.descr = descr;
        this.sbugsCode = sbugsCode;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public int getSbugsCode() {
        return sbugsCode;
    }

    public void setSbugsCode(int sbugsCode) {
        this.sbugsCode = sbugsCode;
    }
}
