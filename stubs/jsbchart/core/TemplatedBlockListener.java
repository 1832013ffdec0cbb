// Stand-in for the chart engine (jsbchart): told when the blocks of a templated chart were replaced.
package jsbchart.core;

import java.sql.SQLException;
import util.SBException;

public interface TemplatedBlockListener {

    void blocksBlatted(Chart chart) throws SQLException, SBException;
}
