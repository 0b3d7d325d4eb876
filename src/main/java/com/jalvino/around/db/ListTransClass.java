/*
 * Builds, in its constructor, a fixed list of ten translation languages, each holding a flag
 * drawable id, a Chinese display name and a language code. The list is created fresh for each
 * instance, with entries in the order of the add calls, from "zh" at index 0 to "th" at index 9.
 */
package com.jalvino.around.db;

import com.jalvino.around.R;

import java.util.ArrayList;
import java.util.List;

public class ListTransClass {
    /**
     * Public and mutable, so the ten entries can be changed by any holder of the instance.
     */
    public List<TransClassEntity> transClass;

    public ListTransClass() {
        transClass = new ArrayList<>();
        // Fields are set directly on each new object; the same-named methods in TransClassEntity
        // are not called.
        TransClassEntity entity_zh = new TransClassEntity();
        TransClassEntity entity_yue = new TransClassEntity();
        TransClassEntity entity_pt = new TransClassEntity();
        TransClassEntity entity_ru = new TransClassEntity();
        TransClassEntity entity_fra = new TransClassEntity();
        TransClassEntity entity_spa = new TransClassEntity();
        TransClassEntity entity_kor = new TransClassEntity();
        TransClassEntity entity_en = new TransClassEntity();
        TransClassEntity entity_jp = new TransClassEntity();
        TransClassEntity entity_th = new TransClassEntity();

        // The codes do not follow a single scheme (two-letter "zh", "en", three-letter "yue",
        // "fra", plus "jp"), so each must be kept exactly as written.
        entity_zh.countryFlag = R.mipmap.flag_china;
        entity_zh.langName = "中文简体";
        entity_zh.langCode = "zh";
        entity_yue.countryFlag = R.mipmap.flag_hk;
        entity_yue.langName = "粤语";
        entity_yue.langCode = "yue";
        entity_pt.countryFlag = R.mipmap.flag_brazil;
        entity_pt.langName = "葡萄牙语";
        entity_pt.langCode = "pt";
        entity_ru.countryFlag = R.mipmap.flag_russia;
        entity_ru.langName = "俄语";
        entity_ru.langCode = "ru";
        entity_fra.countryFlag = R.mipmap.flag_france;
        entity_fra.langName = "法语";
        entity_fra.langCode = "fra";
        entity_spa.countryFlag = R.mipmap.flag_cuba;
        entity_spa.langName = "西班牙语";
        entity_spa.langCode = "spa";
        entity_kor.countryFlag = R.mipmap.flag_korea;
        entity_kor.langName = "韩语";
        entity_kor.langCode = "kor";
        entity_en.countryFlag = R.mipmap.flag_us;
        entity_en.langName = "英语";
        entity_en.langCode = "en";
        entity_jp.countryFlag = R.mipmap.flag_japan;
        entity_jp.langName = "日语";
        entity_jp.langCode = "jp";
        entity_th.countryFlag = R.mipmap.flag_thai;
        entity_th.langName = "泰语";
        entity_th.langCode = "th";

        // These adds fix the positions 0 through 9.
        transClass.add(entity_zh);
        transClass.add(entity_yue);
        transClass.add(entity_pt);
        transClass.add(entity_ru);
        transClass.add(entity_fra);
        transClass.add(entity_spa);
        transClass.add(entity_kor);
        transClass.add(entity_en);
        transClass.add(entity_jp);
        transClass.add(entity_th);
    }
}
