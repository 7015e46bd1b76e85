package com.evtator.inforelease.util;

/**
 * Names of the extras that screens hand each other.
 */
public class CommonBundleName {
    public static final String AuditClassInfoAuthority = "AuditClassInfoAuthority";
    public static final String AuditSchoolNoticeAuthority = "AuditSchoolNoticeAuthority";
}
