/*
 * A partner (ad network) the ad config names: its app id there, the ad types it serves, and
 * whether the server bans it for this device.
 */
package com.velsavan.ad.model.po;

import java.util.ArrayList;
import java.util.List;

public class AdPartner {
    public String name;
    public String appId;
    public List<String> adType = new ArrayList<>();
    public boolean banned;
}
