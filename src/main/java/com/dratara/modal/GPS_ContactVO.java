/*
 * Plain value holder for one contact entry: an ID, number, name, initial, photo bitmap and a
 * header flag, each read and written through getters and setters without checks.
 */
package com.dratara.modal;

import android.content.Context;
import android.graphics.Bitmap;

public class GPS_ContactVO {
    Context context;
    /**
     * initial is only what a caller sets; nothing here derives it from the name.
     */
    String ContactID,ContactNumber,ContactName,initial;
    Bitmap ContactImage;
    boolean is_Header;

    public boolean getIs_Header() {
        return is_Header;
    }

    public void setIs_Header(boolean is_Header) {
        this.is_Header = is_Header;
    }

    /**
     * The only constructor needs a Context; every other field starts null or false until set.
     */
    public GPS_ContactVO(Context context){
        this.context=context;
    }

    public String getinitial() {
        return initial;
    }

    public void setinitial(String initial) {
        this.initial = initial;
    }

    public String getContactID() {
        return ContactID;
    }

    public void setContactID(String contactID) {
        ContactID = contactID;
    }

    public Bitmap getContactImage() {
        return ContactImage;
    }

    public void setContactImage(Bitmap contactImage) {
        ContactImage = contactImage;
    }

    public String getContactName() {
        return ContactName;
    }

    public void setContactName(String contactName) {
        ContactName = contactName;
    }

    public String getContactNumber() {
        return ContactNumber;
    }

    public void setContactNumber(String contactNumber) {
        ContactNumber = contactNumber;
    }


}
