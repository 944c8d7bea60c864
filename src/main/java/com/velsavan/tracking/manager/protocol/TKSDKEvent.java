/*
 * Describes one tracked event as a name, a version and up to four optional provider messages. It
 * turns these into rows for a debug list and moves between Android components as a Parcelable.
 * getDebugProperties adds the name and version rows, then for each non-null message a section
 * header, one identifying row and one row per args entry. writeToParcel and the Parcel constructor
 * must keep the same field order, or the values read back are misassigned.
 */
package com.velsavan.tracking.manager.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.velsavan.core.ui.listview.BasicInfoItem;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.core.ui.listview.SectionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 实现一个上报事件的表现协议
 */

public class TKSDKEvent implements Parcelable {
    public String name;
    public int version;
    public TKSDKEventMessageFacebook facebook;
    public TKSDKEventMessageAdjust adjust;
    public TKSDKEventMessageFirebase firebase;
    public TKSDKEventMessageInHouse in_house;

    /**
     * Example: if only facebook is set, with name "purchase" and args {value=3}, the rows are
     * name, version, section "facebook", Name=purchase and value=3, which is five rows. Args rows
     * appear in the map's iteration order.
     */
    public List<ListItem> getDebugProperties() {
        List<ListItem> itemList = new ArrayList<>();

        itemList.add(new BasicInfoItem("name",name));
        itemList.add(new BasicInfoItem("version",Integer.toString(version)));
        if(facebook != null) {
            itemList.add(new SectionItem("facebook"));
            itemList.add(new BasicInfoItem("Name",facebook.name));
            if(facebook.args != null) {
                for(Map.Entry<String,Object> entry:facebook.args.entrySet()) {
                    itemList.add(new BasicInfoItem(entry.getKey(), entry.getValue().toString()));
                }
            }
        }
        if(adjust != null) {
            itemList.add(new SectionItem("adjust"));
            // For adjust the identifying row is keyed "eventToken" and comes from event_token, not
            // from a name.
            itemList.add(new BasicInfoItem("eventToken",adjust.event_token));
            if(adjust.args != null) {
                for(Map.Entry<String,Object> entry:adjust.args.entrySet()) {
                    itemList.add(new BasicInfoItem(entry.getKey(), entry.getValue().toString()));
                }
            }
        }
        if(firebase != null) {
            itemList.add(new SectionItem("firebase"));
            itemList.add(new BasicInfoItem("Name",firebase.name));
            if(firebase.args != null) {
                for(Map.Entry<String,Object> entry: firebase.args.entrySet()) {
                    itemList.add(new BasicInfoItem(entry.getKey(), entry.getValue().toString()));
                }
            }
        }
        if(in_house != null) {
            itemList.add(new SectionItem("in_house"));
            itemList.add(new BasicInfoItem("Name",in_house.name));
            if(in_house.args != null) {
                for(Map.Entry<String,Object> entry: in_house.args.entrySet()) {
                    itemList.add(new BasicInfoItem(entry.getKey(), entry.getValue().toString()));
                }
            }
        }
        return itemList;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeParcelable records each message's class together with its data, and it accepts null, so
     * absent messages read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.version);
        dest.writeParcelable(this.facebook, flags);
        dest.writeParcelable(this.adjust, flags);
        dest.writeParcelable(this.firebase, flags);
        dest.writeParcelable(this.in_house, flags);
    }

    protected TKSDKEvent(Parcel in) {
        this.name = in.readString();
        this.version = in.readInt();
        // Each class loader lets readParcelable find the CREATOR of the message class that was
        // written.
        this.facebook = in.readParcelable(TKSDKEventMessageFacebook.class.getClassLoader());
        this.adjust = in.readParcelable(TKSDKEventMessageAdjust.class.getClassLoader());
        this.firebase = in.readParcelable(TKSDKEventMessageFirebase.class.getClassLoader());
        this.in_house = in.readParcelable(TKSDKEventMessageInHouse.class.getClassLoader());
    }

    public static final Parcelable.Creator<TKSDKEvent> CREATOR = new Parcelable.Creator<TKSDKEvent>() {
        @Override
        public TKSDKEvent createFromParcel(Parcel source) {
            return new TKSDKEvent(source);
        }

        @Override
        public TKSDKEvent[] newArray(int size) {
            return new TKSDKEvent[size];
        }
    };
}
