/*
 * A reply that carries only BaseBean's status and msg.
 */
package com.lorsadex.mobile.model;

public class CommonBean extends BaseBean {
}
