// Stand-in for the outside RDIS controller library: a replacement written from its callers in this
// tree, which use only the singleton and its PointF value type.
package com.draratro.rdis.controller;

/**
 * Entry point of the RDIS controller library.
 */
public class Rdis {

    private static Rdis sRdis;

    /**
     * A point, or a relative move, sent in an RDIS mouse event.
     */
    public class PointF {
        public float x;
        public float y;
    }

    public static synchronized Rdis getRdis() {
        if (sRdis == null) {
            sRdis = new Rdis();
        }
        return sRdis;
    }
}
