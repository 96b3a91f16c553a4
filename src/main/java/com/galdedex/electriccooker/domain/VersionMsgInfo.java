/*
 * Maps an app version reply. Its response gives id, download url, numeric version code, intro
 * text, version name and update time, all as strings.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

public class VersionMsgInfo implements Serializable{

    /**
     * id : 1
     * versionCode : 2
     * versionIntro : 版本更新2
     * versionName : 2.0.0
     * updateTime : 1479617025797
     */

    public VersionContent response;

    public class VersionContent{
        public String id;
        public String url;
        /**
         * Compared as strings, "10" sorts before "2", so parse versionCode as a number before
         * comparing versions.
         */
        public String versionCode;
        public String versionIntro;
        public String versionName;
        public String updateTime;
    }
}
