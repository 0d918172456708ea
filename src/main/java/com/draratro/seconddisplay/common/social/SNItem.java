package com.draratro.seconddisplay.common.social;

/**
 * One sharing service offered by the social-network server.
 */
public class SNItem {
}
