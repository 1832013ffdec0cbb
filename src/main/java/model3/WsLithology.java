package model3;

/**
 * A lithology named in an import file (code and description), to be matched to a dictionary
 * lithology (its link).
 */
public class WsLithology extends Lithology {

    private final int code;
    private Lithology link;

    /** code is the file's numeric lithology code, 0 or less when the file names it by description. */
    public WsLithology(String description, int code) {
        // The name passed up is the code as text when the code is positive, else the description,
        // so file lithologies without a code are keyed by their wording.
        super(null, 0, code > 0 ? String.valueOf(code) : description, description, null, false, null, 0f, 0);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return getDescr();
    }

    public Lithology getLink() {
        return link;
    }

    public void setLink(Lithology link) {
        this.link = link;
    }

    @Override
    public boolean isQual() {
        // An unlinked lithology is never a qualifier.
        return link != null && link.isQual();
    }
}
