package com.dw.datatrack.cfg;

/**
 * How views are watched: exactViewCalculate subtracts the siblings drawn over a view from its
 * visible area; with checkDetach a view detached for detachCheckCount scans in a row stops being
 * watched.
 */
public class ViewAbilityServiceCfg {
    public boolean exactViewCalculate = true;
    public boolean checkDetach = true;
    public int detachCheckCount = 10;
}
