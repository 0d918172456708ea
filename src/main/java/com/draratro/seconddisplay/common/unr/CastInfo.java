/*
 * A name and role pair filled by ContentInfo.fromXml, where the name is "" rather than null when
 * absent and the role may be null.
 */
package com.draratro.seconddisplay.common.unr;

/**
 * A person credited on a content: name and role.
 */
public class CastInfo {

    private String mName;
    private String mRole;

    CastInfo(String name, String role) {
        mName = name;
        mRole = role;
    }

    public String getName() {
        return mName;
    }

    public String getRole() {
        return mRole;
    }
}
