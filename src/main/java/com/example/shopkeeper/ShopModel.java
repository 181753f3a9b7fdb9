/*
 * Holds one shop's id (licno) and display name. toString returns the name, so an ArrayAdapter
 * shows it in a spinner.
 */
package com.example.shopkeeper;

import android.util.Log;

public class ShopModel {

    String licno;
    String shopname;

    // Constructor
    public ShopModel(String licno, String shopname) {
        // MainScreen fills licno from the server's hid and sends it back as appid when this shop
        // is chosen.
        this.licno = licno;
        Log.d("shopmodellicno",this.licno);
        this.shopname = shopname;
        Log.d("shopmodelshopname",this.shopname);
    }

    // Getter and Setter for licno
    public String getLicno() {
        return licno;
    }

    public void setLicno(String licno) {
        this.licno = licno;
    }

    // Getter and Setter for shopname
    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }
    @Override
    public String toString() {return shopname;}
}
