package com.jalvino.around.bean.response;

/**
 * Answer to register: the same shape as LoginResponseBean (result.info).
 */
public class RegisterResponseBean extends LoginResponseBean {
}
