package com.jalvino.around.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class TextUtil {

    public static String removeSpace(String text) {
        return text == null ? "" : text.replaceAll("\\s+", "");
    }

    /**
     * "k1=v1&k2=v2" with URL-encoded (UTF-8) values; entries with a null value are left out.
     */
    public static String mapToString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    /**
     * Index where the path of an absolute URL starts (its third '/'), e.g. 14 for
     * "http://host.cn/scenic/1.png"; -1 if there is none.
     */
    public static int getCharacterPosition(String url) {
        int index = -1;
        for (int i = 0; i < 3; i++) {
            index = url.indexOf('/', index + 1);
            if (index < 0) {
                return -1;
            }
        }
        return index;
    }
}
