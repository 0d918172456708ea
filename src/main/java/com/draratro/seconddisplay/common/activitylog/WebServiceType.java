/*
 * The constant names are written as the type field of search events; renaming one changes the
 * logged value.
 */
package com.draratro.seconddisplay.common.activitylog;

/**
 * Web service used for a keyword search, as logged.
 */
public enum WebServiceType {
    youtube,
    wikipedia,
    twitter,
    imdb,
    crossservicesearch
}
