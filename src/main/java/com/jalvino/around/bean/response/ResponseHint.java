package com.jalvino.around.bean.response;

import java.io.Serializable;

/**
 * One auto-match hint of the scenic search; read through the public field.
 */
public class ResponseHint implements Serializable {

    public String name;
}
