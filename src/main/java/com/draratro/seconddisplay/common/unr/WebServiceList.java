package com.draratro.seconddisplay.common.unr;

import java.util.ArrayList;

/**
 * The web services that a device offers.
 */
public class WebServiceList extends ArrayList<WebServiceItem> {

    private static final long serialVersionUID = 1L;
}
