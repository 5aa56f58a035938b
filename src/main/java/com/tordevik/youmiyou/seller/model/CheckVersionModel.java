/*
 * Describes an available app update parsed from JSON: version string, release notes, download
 * link, file size and whether the update is forced. format sets a field only when its key is
 * present and not null, but it uses the strict get methods, so a present value of the wrong type
 * throws JSONException to the caller.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新Model
 */
public class CheckVersionModel implements Serializable {

    private static final long serialVersionUID = 1L;
    //版本号
    private static final String VERSION = "version";
    //版本更新说明
    private static final String NOTES = "notes";
    //更新下载地址
    private static final String LINK = "link";
    //安装文件大小
    private static final String SIZE = "size";
    //是否强制更新 true:强制 false:非强制
    private static final String FORCE_UPDATE = "force_update";

    private String version;
    private String notes;
    private String link;
    private boolean forceUpdate;
    /**
     * Size stays 0 when the JSON has no "size", and forceUpdate stays false when it has no
     * "force_update".
     */
    private long size = 0L;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /***
     * Description:json 转 model
     *
     * @param json
     * @return
     * @throws JSONException
     */
    public static CheckVersionModel format(JSONObject json)
            throws JSONException {
        CheckVersionModel model = new CheckVersionModel();

        if (!json.isNull(VERSION)) {
            model.setVersion(json.getString(VERSION));
        }
        if (!json.isNull(NOTES)) {
            model.setNotes(json.getString(NOTES));
        }
        if (!json.isNull(LINK)) {
            model.setLink(json.getString(LINK));
        }
        if (!json.isNull(SIZE)) {
            // getLong throws if the value cannot be read as a number, such as "abc"; a numeric
            // string such as "2048" is converted to 2048.
            model.setSize(json.getLong(SIZE));
        }
        if (!json.isNull(FORCE_UPDATE)) {
            model.setForceUpdate(json.getBoolean(FORCE_UPDATE));
        }

        return model;
    }


}
