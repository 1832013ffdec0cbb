package com.stratadata.model3.well.curve;

import com.stratadata.model3.external.WebServiceDescription;
import com.stratadata.model3.external.WebServices;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The curves a well reads live from WITSML servers, one for each of its WITSML curve headers.
 * Curves whose server fails are left out and the failure is kept for display.
 */
public class WitsmlCurveService {

    private final WitsmlCurveHeaderService headerService;
    private WitsmlException serverException;
    /**
     * IDs set inactive live only in this instance; every curve counts as active until set
     * otherwise.
     */
    private final Set<Integer> inactive = new HashSet<>();

    public WitsmlCurveService(WitsmlCurveHeaderService headerService) {
        this.headerService = headerService;
    }

    /** The curves (IDs are the headers' IDs); with activeOnly, only those set active. */
    public List<Curve> getCurves(boolean activeOnly) throws SQLException {
        // Cleared first so getServerException reports a failure of this call only.
        serverException = null;
        List<Curve> list = new ArrayList<>();
        // One handler per server for this call, so each server's description and credentials are
        // looked up once.
        Map<Integer, WitsmlHandler> handlers = new HashMap<>();
        for (WitsmlCurveHeader h : headerService.getWitsmlCurveHeaders()) {
            // Headers without an abbreviation are always skipped; inactive ones only when
            // activeOnly is set.
            if (h.abr() == null || activeOnly && inactive.contains(h.id())) {
                continue;
            }
            WitsmlHandler handler = handlers.get(h.serverID());
            if (handler == null) {
                WebServiceDescription d = headerService.getDatabase().getWebServiceDescriptionService()
                        .getServiceDescription(h.serverID()).orElse(null);
                // A header whose server has no description is skipped without recording a failure,
                // and the lookup repeats for each such header.
                if (d == null) {
                    continue;
                }
                handler = new WitsmlHandler(d);
                handler.setCredentials(WebServices.getCredentials(d));
                handlers.put(h.serverID(), handler);
            }
            try {
                List<Curve.CurveValue> trace = handler.getCurveData(h.well_UID(), h.wellBore_UID(), h.log_UID(), h.mnemonic());
                list.add(new Curve(h.id(), h.abr(), h.mnemonic(), handler.getServiceDescription().name(), "",
                        !inactive.contains(h.id()), trace, null));
            } catch (WitsmlException e) {
                // Only the last failure is kept, and the remaining headers are still tried.
                serverException = e;
            }
        }
        return list;
    }

    /** The last server failure met by getCurves, or null. */
    public WitsmlException getServerException() {
        return serverException;
    }

    public void setCurveActive(int curveID, boolean active) {
        if (active) {
            inactive.remove(curveID);
        } else {
            inactive.add(curveID);
        }
    }
}
