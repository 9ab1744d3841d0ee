/*
 * Builds an "openMeasurement" log node from an optional vendor name, an optional script library
 * URL and an implementation type. These are converted once, in the constructor, into a JSON
 * payload that getJSONObject later returns. Null arguments are left out as keys rather than
 * written with null values. The nested enum maps each implementation type to the integer actually
 * stored in the payload.
 */
package com.callara.displaysdk.coresdkdisplay.components.remotelogger.node;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callara.displaysdk.coresdkdisplay.util.SCSUtil;
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to store a list of key/values for a OpenMeasurement report
 */
public class SCSLogOpenMeasurementNode extends SCSLogNode {
    
    // --- Constants
    
    public enum ImplementationType {
        /**
         * NATIVE is sent as 0 and WEBVIEW as 1. The payload carries these integers, not the enum
         * names.
         */
        NATIVE   (0),
        WEBVIEW  (1);
        
        private int value;
        ImplementationType(int value) {
            this.value = value;
        }
        
        public int getValue() {
            return value;
        }
    }
    
    // --- Attributes
    
    /**
     * jsonNode: format the data contained in this node as JSONObject.
     */
    private @Nullable JSONObject jsonNode;
    
    // --- Constructors
    
    /**
     * Constructor
     * @param vendorName OpenMeasurement Vendor Name (Can be null)
     * @param JSLibraryURLString OpenMeasurement JS Library URL (Can be null)
     * @param implementationType Implementation Type
     */
    public SCSLogOpenMeasurementNode(
            @Nullable String vendorName,
            @Nullable String JSLibraryURLString,
            @NonNull ImplementationType implementationType
    ) {
        super();
        
        HashMap<String, Object> node = new HashMap<>();
        // Only non-null values become keys. With both strings null, the payload holds just
        // implementationType.
        if (vendorName != null) {
            node.put("vendorName", vendorName);
        }
        if (JSLibraryURLString != null) {
            node.put("JSLibraryURL", JSLibraryURLString);
        }
        // implementationType is always added, so the map is never empty and the length check below
        // always passes.
        node.put("implementationType", implementationType.getValue());
        
        try {
            JSONObject nodeAsJson = SCSUtil.mapToSortedJSONObject(node);
            if (nodeAsJson.length() > 0) {
                jsonNode = nodeAsJson;
            }
        } catch (JSONException e) {
            // On a JSONException the failure is only logged. jsonNode then stays null and the node
            // reports no payload.
            SCSLog.getSharedInstance().logDebug("SCSLogOpenMeasurementNode", "Error while creating the SCSLogOpenMeasurementNode");
        }
    }
    
    // --- Overrides
    
    @NonNull
    @Override
    public String getName() {
        return "openMeasurement";
    }
    
    @Nullable
    @Override
    public JSONObject getJSONObject() {
        return jsonNode;
    }
}
