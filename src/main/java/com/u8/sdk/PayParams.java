/*
 * Holds one purchase's product, role, order and currency fields behind plain accessors.
 * MainSDK.pay may overwrite extension before the pay dialog opens, and MolSDK reads several fields
 * to build its order request.
 */
package com.u8.sdk;

/**
 * What the game buys. Gson turns it into JSON and back (pay APK extra, saved orders, PayResult.extension),
 * so the field names are its wire format. price is in hundredths of the currency unit.
 */
public class PayParams {

    private String productId;
    /**
     * MolSDK.pay posts this as the productName form field.
     */
    private String productName;
    private String productDesc;
    /**
     * For example, 499 stands for 4.99 of the currency; MolSDK sends it as the text "499".
     */
    private int price;
    private int buyNum;
    private String serverId;
    private String roleId;
    private String roleName;
    /**
     * An int here, while UserExtraData keeps roleLevel as a String.
     */
    private int roleLevel;
    /**
     * MolSDK.pay posts this as the orderID field of the MOL order request.
     */
    private String orderID;
    /**
     * Only a getter is shown. When this is null, MolSDK.pay sends "USD" in its place.
     */
    private String currencyCode;
    /**
     * When pay way 8 is configured, MainSDK.pay replaces this with a JSON object of packageName,
     * payClassName, payMessage and apkUrl taken from the apkpay_ SDK params.
     */
    private String extension;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
