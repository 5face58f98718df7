/*
 * Plain holder for one order the game wants to pay; ChituSDK.pay passes it to the pay popup.
 */
package com.lorsadex.game.sdk;

/**
 * The order that the game asks to pay, set by the game.
 */
public class ChituPayParams {
    private String price;
    private String extension;
    private String serverId;
    private String roleName;
    private String productName;
    private String roleId;

    /**
     * The parameter order differs from the field order and from ReqMsgUtil.pay, so callers must
     * pass arguments by position exactly as declared here.
     */
    public ChituPayParams(String price, String productName, String serverId, String roleId, String roleName,
                          String extension) {
        this.price = price;
        this.productName = productName;
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.extension = extension;
    }

    public String getPrice() {
        return price;
    }

    public String getExtension() {
        return extension;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getProductName() {
        return productName;
    }

    public String getRoleId() {
        return roleId;
    }
}
