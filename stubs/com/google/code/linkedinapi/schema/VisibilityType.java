// Stand-in for linkedin-j (com.google.code.linkedinapi.schema): who may see a share.
package com.google.code.linkedinapi.schema;

public enum VisibilityType {
    ANYONE
}
