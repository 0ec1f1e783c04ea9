/*
 * Global tracker settings, holding the view-watching options and their defaults.
 */
package com.dw.datatrack.cfg;

public class TrackInfoCfg {
    public ViewAbilityServiceCfg viewAbilityServiceCfg = new ViewAbilityServiceCfg();
}
