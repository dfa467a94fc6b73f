/*
 * Stand-in for the GK channel SDK, which can't be had here (its sign-in and billing services
 * are not rebuilt). Only what PoolProxyChannel calls; written from those calls.
 */
package com.appsdk.nativesdk.module;

/** A role report: action_type is create, enter or update. */
public class RoleBean {
    private String action_type;
    private String create_time;
    private String open_id;
    private String role_id;
    private String role_level;
    private String role_name;
    private String server_id;
    private String server_name;
    private String vip_level;

    public void setAction_type(String action_type) {
        this.action_type = action_type;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setVip_level(String vip_level) {
        this.vip_level = vip_level;
    }
}
