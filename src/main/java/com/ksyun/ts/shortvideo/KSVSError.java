/*
 * Defines negative integer error codes in numbered blocks (-2000xx request and network, -2100xx
 * upload, -2200xx player, -2300xx editor and record, -2600xx server) and an instance lookup that
 * turns an error string into one of them. The constructor fills a per-instance map whose keys are
 * either the decimal text of a client code or a server error name. getErrorCode then matches the
 * caller's string against those keys ignoring case. It falls back to KSVS_OTHER_ERROR when nothing
 * matches.
 */
package com.ksyun.ts.shortvideo;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误码定义
 *
 */
public class KSVSError {

    public static final int KSVS_REQUEST_ERROR_RESPONSE_NULL = -200000;
    public static final int KSVS_OTHER_ERROR = -200001;
    public static final int KSVS_NETWORK_OTHER_ERROR = -200002;
    public static final int KSVS_NETWORK_NOT_OK_ERROR = -200003;
    public static final int KSVS_NETWORK_ERROR = -200004;

    public static final int KSVS_KS3_UPLOAD_ERROR = -210001;
    public static final int KSVS_UPLOAD_SAVE_BITMAP_ERROR = -210002;
    public static final int KSVS_UPLOAD_NOT_FILE = -210003;

    public static final int KSVS_PLAYER_MEDIAINFO_NULL = -220001;
    public static final int KSVS_PLAYER_URL_ERROR = -220002;
    /**
     * KSVS_PLAYER_UPLOAD_INFO_ERROR and the editor/record codes below other than
     * KSVS_EDITOR_AUTH_ERROR are not put in the map, so getErrorCode on their decimal text returns
     * KSVS_OTHER_ERROR.
     */
    public static final int KSVS_PLAYER_UPLOAD_INFO_ERROR = -220003;

    public static final int KSVS_EDITOR_AUTH_ERROR = -230001;
    public static final int KSVS_EDITOR_COMPOSE_ERROR = -230002;
    public static final int KSVS_RECORD_CAMERA_ERROR = -230003;
    public static final int KSVS_RECORD_NO_STOP_ERROR = -230004;
    public static final int KSVS_RECORD_OTHER_ERROR = -230005;

    /**
     * Each trailing comment is the exact server error name the constructor maps to that code.
     */
    public static final int KSVS_SERVER_ERROR = -260001;//Error
    public static final int KSVS_SERVER_SERVERERROR = -260002;//ServerError
    public static final int KSVS_SERVER_ACCESSDENIED = -260003;//AccessDenied
    public static final int KSVS_SERVER_INVALIDPARAMETERS = -260004;//InvalidParameters
    public static final int KSVS_SERVER_NOTSUPPORTED = -260005;//NotSupported
    public static final int KSVS_SERVER_PARAMETERNOTMATCH = -260006;//ParameterNotMatch
    public static final int KSVS_SERVER_INVALIDTOKEN = -260007;//InvalidToken
    public static final int KSVS_SERVER_TOKENNOTMATCH = -260008;//TokenNotMatch
    public static final int KSVS_SERVER_SERVICETIMEOUT = -260009;//ServiceTimeout
    public static final int KSVS_SERVER_SERVICEEXCEPTION = -260010;//ServiceException
    public static final int KSVS_SERVER_INVALIDMODULE = -260011;//InvalidModule
    public static final int KSVS_SERVER_SIGNATUREEXPIRED = -260012;//SignatureExpired
    public static final int KSVS_SERVER_SIGNATURENOTMATCH = -260013;//SignatureNotMatch
    public static final int KSVS_SERVER_NOTSUPPORTEDFILEACL = -260014;//NotSupportedFileAcl
    public static final int KSVS_SERVER_INVALIDFILE = -260015;//InvalidFile
    public static final int KSVS_SERVER_INVALIDCONFIG = -260016;//InvalidConfig
    public static final int KSVS_SERVER_INVALIDBUCKET = -260017;//InvalidBucket
    public static final int KSVS_SERVER_RECSERVERUNCONFIGURED = -260018;//RecServerUnconfigured
    public static final int KSVS_SERVER_NOTLOGGEDIN = -260019;//NotLoggedIn

    /**
     * Keys are either String.valueOf of a client code, such as "-200000", or a server error name;
     * the value is the int code. Each instance builds its own copy in the constructor.
     */
    private Map<String, Integer>  mErrorMapCode = new HashMap<>();

    public KSVSError() {
        // Client codes are keyed by their decimal text, so passing "-210001" to getErrorCode
        // round-trips to -210001.
        mErrorMapCode.put(String.valueOf(KSVS_REQUEST_ERROR_RESPONSE_NULL), KSVS_REQUEST_ERROR_RESPONSE_NULL);
        mErrorMapCode.put(String.valueOf(KSVS_KS3_UPLOAD_ERROR), KSVS_KS3_UPLOAD_ERROR);
        mErrorMapCode.put(String.valueOf(KSVS_UPLOAD_SAVE_BITMAP_ERROR), KSVS_UPLOAD_SAVE_BITMAP_ERROR);
        mErrorMapCode.put(String.valueOf(KSVS_UPLOAD_NOT_FILE), KSVS_UPLOAD_NOT_FILE);
        mErrorMapCode.put(String.valueOf(KSVS_PLAYER_MEDIAINFO_NULL), KSVS_PLAYER_MEDIAINFO_NULL);
        mErrorMapCode.put(String.valueOf(KSVS_PLAYER_URL_ERROR), KSVS_PLAYER_URL_ERROR);
        mErrorMapCode.put(String.valueOf(KSVS_EDITOR_AUTH_ERROR), KSVS_EDITOR_AUTH_ERROR);
        mErrorMapCode.put(String.valueOf(KSVS_OTHER_ERROR), KSVS_OTHER_ERROR);
        mErrorMapCode.put(String.valueOf(KSVS_NETWORK_OTHER_ERROR), KSVS_NETWORK_OTHER_ERROR);
        mErrorMapCode.put(String.valueOf(KSVS_NETWORK_NOT_OK_ERROR), KSVS_NETWORK_NOT_OK_ERROR);
        mErrorMapCode.put(String.valueOf(KSVS_NETWORK_ERROR), KSVS_NETWORK_ERROR);
        // Server error names map to the -2600xx block, e.g. "AccessDenied" to -260003.
        mErrorMapCode.put("Error", KSVS_SERVER_ERROR);
        mErrorMapCode.put("ServerError", KSVS_SERVER_SERVERERROR);
        mErrorMapCode.put("AccessDenied", KSVS_SERVER_ACCESSDENIED);
        mErrorMapCode.put("InvalidParameters", KSVS_SERVER_INVALIDPARAMETERS);
        mErrorMapCode.put("NotSupported", KSVS_SERVER_NOTSUPPORTED);
        mErrorMapCode.put("ParameterNotMatch", KSVS_SERVER_PARAMETERNOTMATCH);
        mErrorMapCode.put("InvalidToken", KSVS_SERVER_INVALIDTOKEN);
        mErrorMapCode.put("TokenNotMatch", KSVS_SERVER_TOKENNOTMATCH);
        mErrorMapCode.put("ServiceTimeout", KSVS_SERVER_SERVICETIMEOUT);
        mErrorMapCode.put("ServiceException", KSVS_SERVER_SERVICEEXCEPTION);
        mErrorMapCode.put("InvalidModule", KSVS_SERVER_INVALIDMODULE);
        mErrorMapCode.put("SignatureExpired", KSVS_SERVER_SIGNATUREEXPIRED);
        mErrorMapCode.put("SignatureNotMatch", KSVS_SERVER_SIGNATURENOTMATCH);
        mErrorMapCode.put("NotSupportedFileAcl", KSVS_SERVER_NOTSUPPORTEDFILEACL);
        mErrorMapCode.put("InvalidFile", KSVS_SERVER_INVALIDFILE);
        mErrorMapCode.put("InvalidConfig", KSVS_SERVER_INVALIDCONFIG);
        mErrorMapCode.put("InvalidBucket", KSVS_SERVER_INVALIDBUCKET);
        mErrorMapCode.put("RecServerUnconfigured", KSVS_SERVER_RECSERVERUNCONFIGURED);
        mErrorMapCode.put("NotLoggedIn", KSVS_SERVER_NOTLOGGEDIN);
    }

    /**
     * Linear scan using equalsIgnoreCase, so "accessdenied" also yields -260003. No two keys are
     * equal ignoring case, so the HashMap's iteration order cannot change the result. A null
     * argument never matches, because equalsIgnoreCase(null) is false.
     */
    public int getErrorCode(String errorString) {
        for (String key : mErrorMapCode.keySet()) {
            if (key.equalsIgnoreCase(errorString)) {
                return mErrorMapCode.get(key);
            }
        }
        // Unknown strings, null and empty input all end here.
        return KSVS_OTHER_ERROR;
    }

}
