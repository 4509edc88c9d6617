/*
 * Room entity for the beakers table: an integer primary key plus name and address text columns,
 * each held in a private field behind a plain getter and setter.
 */
package com.brisario.mybeakerv1.Entities;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "beakers")
public class Beaker {

    @PrimaryKey
    private int id;

    @ColumnInfo(name = "beaker_name")
    private String beakerName;

    @ColumnInfo(name = "beaker_address")
    private String beakerAdress;

    public Beaker(String beakerName, String beakerAdress) {
        this.id = id;
        this.beakerName = beakerName;
        this.beakerAdress = beakerAdress;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBeakerName() {
        return beakerName;
    }

    public void setBeakerName(String beakerName) {
        this.beakerName = beakerName;
    }

    public String getBeakerAdress() {
        return beakerAdress;
    }

    public void setBeakerAdress(String beakerAdress) {
        this.beakerAdress = beakerAdress;
    }


}
