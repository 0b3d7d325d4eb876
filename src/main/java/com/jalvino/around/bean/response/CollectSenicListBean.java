/*
 * Declares no members, so it holds only what BaseResponseBean provides, under its own type.
 */
package com.jalvino.around.bean.response;

public class CollectSenicListBean extends BaseResponseBean {
}
