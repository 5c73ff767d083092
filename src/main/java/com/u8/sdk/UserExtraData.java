/*
 * Collects the role's data type, id, name, level, server and creation time through setters only.
 * The whole object goes to U8User.submitExtraData, and U8UserAdapter's default implementation
 * ignores it.
 */
package com.u8.sdk;

/**
 * Role data the game submits to the user plugin (U8User.submitExtraData).
 */
public class UserExtraData {

    private int dataType;
    private String roleID;
    private String roleName;
    /**
     * A String here, while PayParams keeps roleLevel as an int.
     */
    private String roleLevel;
    /**
     * An int here, while PayParams keeps serverId as a String.
     */
    private int serverID;
    private String serverName;
    private long roleCreateTime;

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }
}
