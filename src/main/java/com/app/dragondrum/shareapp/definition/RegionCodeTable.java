package com.app.dragondrum.shareapp.definition;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RegionCodeTable {
    /**
     * The two-digit code of each leading letter of a national ID, keyed by the upper-case letter.
     * The codes are not in alphabetical order past H: I, O, W, X, Y and Z were added later and
     * take the codes after 29.
     */
    public static final Map<String, Integer> codes = Collections.unmodifiableMap(
            new HashMap<String, Integer>() {{
                this.put("A", 10);
                this.put("B", 11);
                this.put("C", 12);
                this.put("D", 13);
                this.put("E", 14);
                this.put("F", 15);
                this.put("G", 16);
                this.put("H", 17);
                this.put("I", 34);
                this.put("J", 18);
                this.put("K", 19);
                this.put("L", 20);
                this.put("M", 21);
                this.put("N", 22);
                this.put("O", 35);
                this.put("P", 23);
                this.put("Q", 24);
                this.put("R", 25);
                this.put("S", 26);
                this.put("T", 27);
                this.put("U", 28);
                this.put("V", 29);
                this.put("W", 32);
                this.put("X", 30);
                this.put("Y", 31);
                this.put("Z", 33);
            }});
}
