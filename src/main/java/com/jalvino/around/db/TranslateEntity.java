/*
 * Maps one saved translation (source text, translated text and a type tag) to the ORMLite table
 * "translate_db"; it is Serializable, so whole records can be passed as one object.
 */
package com.jalvino.around.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 描述:翻译记录的实体类
 */
@DatabaseTable(tableName = "translate_db")
public class TranslateEntity implements Serializable {
    /**
     * The database assigns the id on insert, so it stays 0 until the row is created.
     */
    @DatabaseField(generatedId = true)
    public int id;                              //id
    @DatabaseField(columnName = "originText")
    public String originText;                   //源文字
    @DatabaseField(columnName = "transText")
    public String transText;                    //翻译
    @DatabaseField(columnName = "type")
    public String type;                            //类型

    /**
     * ORMLite builds objects from query rows through this no-argument constructor.
     */
    public TranslateEntity() {
    }

    /**
     * Sets only the two texts; type stays null and id stays 0 until they are set or the row is
     * saved.
     */
    public TranslateEntity(String oText, String tText) {
        this.originText = oText;
        this.transText = tText;
    }


    @Override
    public String toString() {
        return "TranslateEntity{" +
                "id=" + id +
                ", originText='" + originText + '\'' +
                ", transText='" + transText + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
