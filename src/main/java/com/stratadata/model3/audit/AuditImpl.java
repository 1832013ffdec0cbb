package com.stratadata.model3.audit;

import java.util.Date;
import model3.Audit;

/**
 * The audit of a record of the newer model classes; the same data as {@link Audit}.
 */
public class AuditImpl extends Audit {

    /** A record created now, by nobody yet known. */
    public AuditImpl() {
        super();
    }

    /**
     * The creator and modifier ids with their times, passed on to Audit.
     */
    public AuditImpl(int creator, Date created, int modifier, Date modified) {
        super(creator, created, modifier, modified);
    }
}
