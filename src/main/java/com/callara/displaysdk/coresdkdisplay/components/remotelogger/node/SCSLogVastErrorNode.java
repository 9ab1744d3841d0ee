/*
 * Builds an "error" log node describing a VAST failure. The message, optional response XML, VAST
 * code, Smart code and optional extra metadata are merged into one map, which the constructor
 * converts once into the JSON payload that getJSONObject returns.
 */
package com.callara.displaysdk.coresdkdisplay.components.remotelogger.node;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callara.displaysdk.coresdkdisplay.util.SCSUtil;
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to store a list of key/values linked to a error report
 */
public class SCSLogVastErrorNode extends SCSLogNode {

    // --- Attributes
    
    /**
     * jsonNode: format the data contained in this node as JSONObject.
     */
    private @Nullable JSONObject jsonNode;
    
    // --- Constructors
    
    /**
     * Constructor
     * @param message Error message
     * @param VASTResponse  VAST response XML (Can be null)
     * @param VASTCode VAST error code
     * @param smartCode Smart error code
     * @param meta A map which holds some parameters that give additional information about this error (Can be null)
     */
    public SCSLogVastErrorNode(
            @NonNull String message,
            @Nullable String VASTResponse,
            int VASTCode,
            int smartCode,
            @Nullable Map<String, Object> meta
    ) {
        super();
        
        HashMap<String, Object> node = new HashMap<>();
        node.put("message", message);
        if (VASTResponse != null) {
            node.put("VASTResponse", VASTResponse);
        }
        node.put("VASTCode", VASTCode);
        node.put("smartCode", smartCode);
        if (meta != null) {
            // Metadata entries are copied after the fixed keys, so a metadata key with the same
            // name replaces the fixed value. For example, meta {"VASTCode": 999} with VASTCode 303
            // stores 999.
            for (String key: meta.keySet()) {
                node.put(key, meta.get(key));
            }
        }
    
        try {
            JSONObject nodeAsJson = SCSUtil.mapToSortedJSONObject(node);
            // message and both codes are always present, so this check always passes here.
            if (nodeAsJson.length() > 0) {
                jsonNode = nodeAsJson;
            }
        } catch (JSONException e) {
            // A conversion failure is only logged. jsonNode stays null and the node carries no
            // payload.
            SCSLog.getSharedInstance().logDebug("SCSLogVastErrorNode", "Error while creating the SCSLogVastErrorNode");
        }
    }
    
    // --- Overrides
    
    @NonNull
    @Override
    public String getName() {
        return "error";
    }
    
    @Nullable
    @Override
    public JSONObject getJSONObject() {
        return jsonNode;
    }
}
