/*
 * Wraps a caller's map of key/value parameters into a JSON payload once, at construction, and
 * exposes it under the fixed name "measure" through the SCSLogNode contract. Equality and hashing
 * are inherited, so two measure nodes match when their JSON text matches.
 */
package com.callara.displaysdk.coresdkdisplay.components.remotelogger.node;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callara.displaysdk.coresdkdisplay.util.SCSUtil;
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to store a list of key/values as a measure node
 */
public class SCSLogMeasureNode extends SCSLogNode {

    // --- Attributes
    
    /**
     * jsonNode: format the data contained in this node as JSONObject.
     */
    private @Nullable JSONObject jsonNode;
    
    // --- Constructors
    
    /**
     * Constructor
     * @param parameters List of parameters to add on this measure node as a set of key/value
     */
    public SCSLogMeasureNode(@NonNull Map<String, Object> parameters)
    {
        super();
        try {
            JSONObject parametersAsJson = SCSUtil.mapToSortedJSONObject(parameters);
            // An empty parameter map leaves jsonNode null, so getJSONObject returns null rather
            // than an empty object.
            if (parametersAsJson.length() > 0) {
                jsonNode = parametersAsJson;
            }
        } catch (JSONException e) {
            // A conversion failure is only logged at debug level. jsonNode then stays null and the
            // constructor does not throw.
            SCSLog.getSharedInstance().logDebug("SCSLogMeasureNode", "Error while creating the SCSLogMeasureNode");
        }
    }
    
    // --- Overrides
    
    @NonNull
    @Override
    public String getName() {
        return "measure";
    }
    
    @Nullable
    @Override
    public JSONObject getJSONObject() {
        return jsonNode;
    }
}
