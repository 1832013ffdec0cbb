package com.stratadata.model3.well.curve;

import com.stratadata.util.depth.DepthUnits;

/**
 * A curve of a log on a WITSML server linked to a well (WITSMLHDR row): the server, the well,
 * wellbore and log UIDs on it, the curve mnemonic, the log definition abbreviation it is drawn
 * with (null for the depth index) and the depth units.
 */
public record WitsmlCurveHeader(int id, int wellID, int serverID, String well_UID, String wellBore_UID,
        String log_UID, String mnemonic, String abr, DepthUnits units) {
}
