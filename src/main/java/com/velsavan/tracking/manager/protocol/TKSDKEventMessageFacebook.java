/*
 * A Facebook message that carries an event name. It builds a recorder model tagged with the
 * "facebook" provider and adds its name to the parcel after the base-class fields.
 */
package com.velsavan.tracking.manager.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.velsavan.tracking.model.po.TKEventRecorderModel;

public class TKSDKEventMessageFacebook extends TKSDKEventMessage {

    public String name;

    @Override
    public TKEventRecorderModel createRecorderModel() {
        // A new model is built on each call, with eventToken left null and level left at 0.
        TKEventRecorderModel model = new TKEventRecorderModel();
        model.provider = "facebook";
        return model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getEventName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first and name last, matching the Parcel constructor, which calls
        // super(in) before reading name.
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
    }

    protected TKSDKEventMessageFacebook(Parcel in) {
        super(in);
        this.name = in.readString();
    }

    public static final Parcelable.Creator<TKSDKEventMessageFacebook> CREATOR = new Parcelable.Creator<TKSDKEventMessageFacebook>() {
        @Override
        public TKSDKEventMessageFacebook createFromParcel(Parcel source) {
            return new TKSDKEventMessageFacebook(source);
        }

        @Override
        public TKSDKEventMessageFacebook[] newArray(int size) {
            return new TKSDKEventMessageFacebook[size];
        }
    };
}
