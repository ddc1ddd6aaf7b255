/*
 * Keeps five counts per industry id, taken from an article-list reply, and echoes them back as
 * request parameters on the next list request for that industry. The state is one static map;
 * putNewsFiveDaysNumber fills an entry only when none exists, and addNewsFiveDaysNumber reads it.
 */
package com.bellatro.client.android.news.service;

import com.bellatro.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFiveDaysNumberService {

    /**
     * Each value filled from a reply has five slots, matching the keys num, num1, num2, num3 and
     * num4.
     */
    public static    Map<Integer,Integer[]> map = new HashMap<Integer,Integer[]>();

    public static boolean isEmpty(Integer industryId){
        return map.get(industryId) == null;
    }
    public static void removeIndustry(Integer industryId){
        map.remove(industryId);
    }
    public static void addIndustry(Integer industryId,Integer[] number){
        map.put(industryId, number);
    }
    public static Integer[] getIndustryNum(Integer industryId){
        return map.get(industryId);
    }

    public static void putNewsFiveDaysNumber(int industryId, JSONObject result){

        try {
            // The first reply wins; later replies do not update an entry until removeIndustry
            // drops it.
            if(isEmpty(industryId)){
                Integer[] counts = new Integer[5] ;
                for (int i = 0; i < counts.length; i++) {
                    if(i == 0){
                        // A missing key defaults to 1, e.g. {num:8, num1:5} gives [8,5,1,1,1].
                        counts[i] = JsonUtils.optInt(result, "num", 1);
                    } else {
                        counts[i] = JsonUtils.optInt(result, "num"+i, 1);
                    }
                }
                addIndustry(industryId, counts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addNewsFiveDaysNumber(int industryId,Map<String, String> params) {
        // Adds nothing when no entry exists; otherwise [8,5,1,1,1] becomes num=8, num1=5, num2=1,
        // num3=1, num4=1.
        if(!isEmpty(industryId)){
            Integer[] counts = getIndustryNum(industryId);
            for (int i = 0; i < counts.length; i++) {
                if (i == 0) {
                    params.put("num", counts[i] + "");
                } else {
                    params.put("num"+i, counts[i] + "");
                }
            }
        }
    }


}
