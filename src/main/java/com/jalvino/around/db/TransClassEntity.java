/*
 * Holds a flag drawable id, a display name and a code for one translation language.
 */
package com.jalvino.around.db;

public class TransClassEntity {
    public int countryFlag;
    public String langName;
    public String langCode;

    public void TransClassEntity(){

    }
    /**
     * Declared void, so it is an ordinary method that sets all three fields on an existing object.
     */
    public void TransClassEntity(int type, String name, String code){
        countryFlag = type;
        langName = name;
        langCode = code;
    }
}
