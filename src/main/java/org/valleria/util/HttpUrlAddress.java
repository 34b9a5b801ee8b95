/*
 * Builds every server endpoint as one fixed string: the base address, then "/app/", then the
 * action name. All of them are resolved once, when the class is first loaded.
 */
package org.valleria.util;

/**
 * The app server's addresses. The base address is a setting: the system property "hud.server".
 */
public class HttpUrlAddress {

    /**
     * Falls back to a local address when the property is unset. Although the field is public and
     * not final, reassigning it later changes none of the URLs below, because they were already
     * built from it.
     */
    public static String ip = System.getProperty("hud.server", "http://127.0.0.1:8866");

    /**
     * Static fields are initialised in text order, so ip must stay above this line; otherwise APP
     * would be built from null.
     */
    private static final String APP = ip + "/app/";

    public static final String REGISTER_ACCOUNT_BY_UUID = APP + "registerByUUID";
    public static final String GET_ACCOUNT_BY_UUID = APP + "getAccountByUUID";
    public static final String LOGIN_ADDRESS = APP + "login";
    public static final String EDITUSER_ADDRESS = APP + "editUser";
    public static final String SENDCODE_ADDRESS = APP + "sendCode";
    /**
     * Unlike the rest, this one ends in a slash, leaving room for a further path segment.
     */
    public static final String GETUSERPHOTO_ADDRESS = APP + "photo/";
    public static final String ADDUSERPHPTO_ADDRESS = APP + "addUserPhoto";
    public static final String ADD_DEVICE = APP + "addDevice";
    public static final String GET_BONGDEVICE_ADDRESS = APP + "getBondDevice";
    public static final String USER_DEVICE_LIST = APP + "userDeviceList";
    public static final String UNBIND_DEVICE = APP + "unbindDevice";
    public static final String SPEED_ADDRESS = APP + "speed";
    public static final String ANTI_ADDRESS = APP + "sensitive";
    public static final String UPLOAD_TIRE_INFO = APP + "uploadTireInfo";
    public static final String SAVE_TIRE_NAME = APP + "saveTireName";
    public static final String UPLOAD_LOG = APP + "uploadLog";
    public static final String ADD_FOCUS = APP + "addFocus";
    public static final String CANCEL_FOCUS = APP + "cancelFocus";
    public static final String GET_FANSLIST = APP + "fansList";
    public static final String GET_FOCUSLIST = APP + "focusList";
    public static final String GET_FIRMWARE_VERSION = APP + "firmwareVersion";
    public static final String GET_APP_VERSION = APP + "appVersion";
}
