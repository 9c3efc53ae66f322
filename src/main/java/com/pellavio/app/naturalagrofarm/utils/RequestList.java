/*
 * Carries one result item as a string list or a column-to-value map; each constructor sets only
 * its own field.
 */
package com.pellavio.app.naturalagrofarm.utils;

import java.util.ArrayList;
import java.util.Map;

public class RequestList {

    public ArrayList<String> list;
    public Map<String, String> hasmap;

    public RequestList(ArrayList<String> list) {
        this.list = list;
    }

    public RequestList(Map<String, String> hasmap) {
        this.hasmap = hasmap;
    }


}
