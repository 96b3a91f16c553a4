/*
 * The shape of the gold log reply for Gson: public fields named after its JSON keys, with both
 * values kept as strings.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;
import java.util.List;

public class GoldLogInfo implements Serializable {

    /**
     * response : [{"goldValue":"10","dateStr":"2017-05-02 10:20:00"}]
     */
    public List<GoldLogResponse> response;

    public class GoldLogResponse {
        public String goldValue;
        public String dateStr;
    }
}
