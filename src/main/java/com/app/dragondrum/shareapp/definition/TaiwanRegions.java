/*
 * Groups cities by region. regionNames gives each region number a label, and cityNames lists that
 * region's cities under the same numbers 0 to 5.
 */
package com.app.dragondrum.shareapp.definition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class TaiwanRegions {
    /**
     * Iteration order of this HashMap is not guaranteed, so callers that need regions in order
     * should look them up by number.
     */
    public static final Map<Integer, String> regionNames = Collections.unmodifiableMap(
            new HashMap<Integer, String>() {{
                this.put(0, "附近地區");
                this.put(1, "北部地區");
                this.put(2, "中部地區");
                this.put(3, "南部地區");
                this.put(4, "東部地區");
                this.put(5, "外島");
            }});

    public static final Map<Integer, ArrayList<String>> cityNames = Collections.unmodifiableMap(
            new HashMap<Integer, ArrayList<String>>() {{
                // Region 0 has no cities, so a list built from it is empty.
                this.put(0, new ArrayList<String>());
                // Only the outer map is unmodifiable. The inner lists are plain ArrayList
                // subclasses, and changing them changes the shared city data.
                this.put(1, new ArrayList<String>() {{
                    this.add("基隆市");
                    this.add("台北市");
                    this.add("新北市");
                    this.add("桃園市");
                    this.add("新竹市");
                    this.add("新竹縣");
                }});
                this.put(2, new ArrayList<String>() {{
                    this.add("苗栗縣");
                    this.add("臺中市");
                    this.add("彰化縣");
                    this.add("南投縣");
                    this.add("雲林縣");
                    this.add("嘉義市");
                    this.add("嘉義縣");
                }});
                this.put(3, new ArrayList<String>() {{
                    this.add("臺南市");
                    this.add("高雄市");
                    this.add("屏東縣");
                }});
                this.put(4, new ArrayList<String>() {{
                    this.add("宜蘭縣");
                    this.add("花蓮縣");
                    this.add("臺東縣");
                }});
                this.put(5, new ArrayList<String>() {{
                    this.add("連江縣");
                    this.add("金門縣");
                    this.add("澎湖縣");
                }});
            }});
}
